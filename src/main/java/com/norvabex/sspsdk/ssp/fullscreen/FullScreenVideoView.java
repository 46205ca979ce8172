/*
 * Plays a video creative inside the full-screen interstitial dialog by replacing the base image
 * view with a player view and acting as the player's listener. Player events drive the shared
 * one-shot load callback, the volume icon and the ad event listener. The base layout and dismissal
 * are extended to keep the mute icon in step and to release the player.
 */
package com.norvabex.sspsdk.ssp.fullscreen;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.player.PlayerListener;
import com.norvabex.sspsdk.component.player.PlayerView;
import com.norvabex.sspsdk.component.player.VideoPlayer;
import com.norvabex.sspsdk.ssp.model.AdData;

/**
 * 简介: 全屏视频插屏广告展示类.
 */
final class FullScreenVideoView extends FullScreenView implements PlayerListener {

    /**
     * 播放器
     */
    private VideoPlayer player;

    FullScreenVideoView(Context context, AdData adData, BaseFullScreenAd eventListener,
                        ResultCallback<Boolean> callback) {
        super(context, adData, eventListener, callback);
    }

    @Override
    protected final void initCreativeView() {
        player = new VideoPlayer(getContext());
        player.setPlayerListener(FullScreenVideoView.this);
        PlayerView playerView = new PlayerView(getContext());
        playerView.setPlayer(player);
        playerView.setAdData(ad);
        playerView.setId(R.id.qy_interstitial_main_creative);
        playerView.setBackgroundColor(Color.TRANSPARENT);
        creativeView = playerView;
        creativeView.setId(R.id.qy_full_screen_main_creative);
    }

    /**
     * A missing player counts as muted, so the icon starts in the muted state before any player
     * exists.
     */
    private boolean isMuted() {
        return player == null || player.isMute();
    }

    private void updateVolumeIcon(boolean muted) {
        ImageView videoVolumBtn = findViewById(R.id.qy_full_screen_ad_video_volume);
        if (videoVolumBtn != null) {
            videoVolumBtn.setImageResource(
                    muted ? R.drawable.qy_ic_interstitial_mute : R.drawable.qy_ic_interstitial_unmute);
        }
    }

    @Override
    public final void onPrepared() {
        // 以视频宽高比作为主视觉比例
        float ratio = player.getVideoRatio();
        // A negative ratio is ignored, which leaves the default 9:16 aspect ratio for the layout.
        if (ratio >= 0) {
            aspectRatio = ratio;
        }
        // callbackDone is shared with onError, so only the first of prepare or error reaches the
        // load callback.
        if (callbackDone.compareAndSet(false, true)) {
            callback.onSuccess(true);
        }
    }

    @Override
    public final void onVolumeChanged(float volume) {
        updateVolumeIcon(volume <= 0.0f);
    }

    @Override
    public final void onError() {
        // 播放器加载失败
        if (callbackDone.compareAndSet(false, true)) {
            // Before loading has finished, a failure ends the ad and fails the load with business
            // code 9. After that, the failure goes to the event listener as an ad error.
            eventListener.onAdEnd();
            callback.onError(9, "media player load error, what:" + 0 + ";ext:" + 0);
        } else {
            eventListener.onAdError("media player error, what:" + 0 + ";ext:" + 0);
        }
    }

    @Override
    public final void onComplete(AdData adData) {
        // 播放完成
        eventListener.onAdComplete();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public final void onStart(AdData adData) {
        // 开始播放
        View adTitle = findViewById(R.id.qy_full_screen_ad_title);
        // The title bar is hidden once playback starts, and the volume button, which the base
        // layout creates as GONE, is shown.
        adTitle.setVisibility(View.GONE);
        ImageView video_volume = findViewById(R.id.qy_full_screen_ad_video_volume);
        video_volume.setVisibility(View.VISIBLE);
        eventListener.onAdStart();
    }

    @Override
    public final void onProgress(AdData adData, long currentMills, long progress) {
        // 上报播放进度
        eventListener.reportPlayProgress(progress);
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    final void buildLayout() {
        super.buildLayout();
        // Runs after super.buildLayout because the base layout gives the volume button a generic
        // drawable, which this replaces with the icon for the player's current state.
        updateVolumeIcon(isMuted());
    }

    @Override
    final void dismissDialog() {
        player.release();
        super.dismissDialog();
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.qy_full_screen_ad_video_volume) {
            // The new state is the inverse of the player's current mute. The icon is updated
            // before the player, so it switches even when there is no player.
            boolean mute = !isMuted();
            updateVolumeIcon(mute);
            if (player != null) {
                player.setMute(mute);
            }
        } else {
            super.onClick(view);
        }
    }
}
