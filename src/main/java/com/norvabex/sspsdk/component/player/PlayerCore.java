/*
 * Overlay controls for a video banner, driven by the player's state changes. On prepared it starts
 * playback if auto-play is allowed, and otherwise shows the play button. On playing it hides both
 * buttons and applies the mute choice. On paused it shows the play button, and on completion it
 * shows the details button. Each state change is also passed to the PlayerListener. Taps on the
 * mute, play and details views are handled in onClick, and progress is posted to the main thread
 * before the listener hears it.
 */
package com.norvabex.sspsdk.component.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.ssp.banner.BannerViewState;
import com.norvabex.sspsdk.ssp.event.ClickEvent;
import com.norvabex.sspsdk.util.DensityUtils;
import com.norvabex.sspsdk.util.ParamUtils;

/**
 * A video banner's controls over its PlayerView: starts the video once it can play if the banner's
 * state allows auto-play (else shows a play button), a mute toggle (left out for compact banners),
 * and a details button at the end. Tells its listener of start, stop, progress, completion, errors
 * and the details click.
 */
public final class PlayerCore extends PlayerOverlayView implements View.OnClickListener {
    private final TextView playButton;
    private final TextView detailsButton;
    private final ImageView muteButton;
    private BannerViewState viewState;
    private PlayerListener listener;
    private boolean muted = true;

    /**
     * adTagEmpty: the banner has no title under the video, so the mute toggle sits at the bottom
     * rather than the top.
     */
    public PlayerCore(Context context, QyBannerStyle style, boolean adTagEmpty, boolean compact) {
        super(context);
        // The mute icon is 24 dp square with 6 dp margins on every side.
        int size = DensityUtils.dp2px(context, 24);
        int margin = DensityUtils.dp2px(context, 6);
        // The play and details buttons both start hidden and centered in the same place; the state
        // changes decide which one shows.
        playButton = button(context, "播放");
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        detailsButton = button(context, "查看详情");
        addView(detailsButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        muteButton = new ImageView(context);
        muteButton.setImageResource(R.drawable.qy_ic_player_mute);
        muteButton.setOnClickListener(this);
        LayoutParams muteParams = new LayoutParams(size, size, Gravity.END | (adTagEmpty ? Gravity.BOTTOM : Gravity.TOP));
        muteParams.setMargins(margin, margin, margin, margin);
        addView(muteButton, muteParams);
        // Compact banners hide the mute toggle, but the mute choice from setViewState still
        // applies when playback starts.
        muteButton.setVisibility(compact ? GONE : VISIBLE);
    }

    private TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.qy_bg_1dp_corner_grey_bg);
        int padding = DensityUtils.dp2px(context, 8);
        // Vertical padding is half the horizontal: 8 dp at the sides and 4 dp above and below.
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(this);
        button.setVisibility(GONE);
        return button;
    }

    /** The banner's state: auto-play and the slot's mute flag. */
    public void setViewState(BannerViewState viewState) {
        this.viewState = viewState;
        // Muted unless a state is given that is not muted and has sound enabled; a null state
        // means muted.
        muted = viewState == null || viewState.isMuted() || !viewState.isSoundEnabled();
        muteButton.setImageResource(muted ? R.drawable.qy_ic_player_mute : R.drawable.qy_ic_player_unmute);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Sets both channels to 0 or 1 and updates the icon to match; called on each STATE_PLAYING, so
     * the current choice holds across restarts.
     */
    private void applyVolume() {
        float volume = muted ? 0f : 1f;
        player.setVolume(volume, volume);
        muteButton.setImageResource(muted ? R.drawable.qy_ic_player_mute : R.drawable.qy_ic_player_unmute);
    }

    @Override
    public void onClick(View view) {
        if (player == null) {
            return;
        }
        if (view == muteButton) {
            muted = !muted;
            applyVolume();
        } else if (view == playButton) {
            // The play button is hidden before restart, so it disappears even before the playing
            // state arrives.
            playButton.setVisibility(GONE);
            player.restart();
        } else if (view == detailsButton && listener != null) {
            listener.onClick(new ClickEvent.Builder().setClickArea(ClickArea.BUTTON)
                    .setViewInfo(ParamUtils.getViewInfo(view)).build());
        }
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case STATE_PREPARED:
                // Auto-play is used when no view state is set or when the state allows it;
                // otherwise the user has to tap the play button.
                if (viewState == null || viewState.shouldAutoPlay()) {
                    player.restart();
                } else {
                    playButton.setVisibility(VISIBLE);
                }
                break;
            case STATE_PLAYING:
                playButton.setVisibility(GONE);
                detailsButton.setVisibility(GONE);
                applyVolume();
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case STATE_PAUSED:
                playButton.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onStop();
                }
                break;
            case STATE_PLAY_COMPLETED:
                detailsButton.setVisibility(VISIBLE);
                if (listener != null) {
                    // Reports the player's position at completion as the played position.
                    listener.onComplete(player.getCurrentPosition());
                }
                break;
            case STATE_ERROR:
                if (listener != null) {
                    listener.onPlayError();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(final int position, int offsetX, int remaining) {
        // The callback is moved to the main thread. offsetX and remaining are not used, and the
        // same position goes to both onProgress and reportPlayProgress.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(position);
                    listener.reportPlayProgress(position);
                }
            }
        });
    }

    /**
     * What a video banner hears from its controls; positions are ms.
     */
    public interface PlayerListener {
        void onStart();

        void onStop();

        void onProgress(int position);

        void reportPlayProgress(int position);

        /**
         * Receives the player's current position, in ms, when playback completes.
         */
        void onComplete(int playPosition);

        void onPlayError();

        void onClick(ClickEvent clickEvent);
    }
}
