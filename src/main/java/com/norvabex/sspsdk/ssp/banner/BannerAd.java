/*
 * Plays a banner ad's creative through a PlayerCore shown in a PlayerView. It turns the player's
 * callbacks into status codes for the BannerViewState, tracking events for AdEventReporter, and
 * calls on both optional listeners. initCoverView builds the player from the inherited adData,
 * style and titleText, and does nothing while adData is null. Each playback callback updates the
 * view state first, then reports, then notifies interactionListener before callback. clearViews
 * releases the player before removing the child views.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.player.PlayerCore;
import com.norvabex.sspsdk.component.player.PlayerView;
import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.constant.ExtraKey;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.ssp.tracking.AdEventReporter;
import com.norvabex.sspsdk.ssp.event.ClickEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 横幅广告。
 */
public final class BannerAd extends BannerView implements PlayerCore.PlayerListener {

    /**
     * Created in initCoverView and null until then, which is why clearViews checks it before
     * calling release.
     */
    private PlayerCore core;
    private PlayerView view;
    private BannerViewState progressListener;
    private BannerAdListener callback;
    private IQyBanner.IAdInteractionListener interactionListener;

    public interface BannerAdListener {
        void onStart();
        void onProgress();
        void onComplete();
        void onError();
    }

    public BannerAd(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initCoverView() {
        if (adData == null) {
            return;
        }

        // TextUtils.isEmpty treats both null and an empty string as empty, so a missing title also
        // sets this flag for the player.
        boolean isAdTagEmpty = TextUtils.isEmpty(titleText);
        core = new PlayerCore(getContext(), style, isAdTagEmpty, compact);
        core.setViewState(progressListener);
        core.setListener(this);
        view = new PlayerView(getContext());
        view.setCore(core);
        view.bindAdData(adData);
        coverView = view;
        coverView.setId(R.id.qy_banner_core);

        // Union ads get no click or touch listener here, so this view does not handle taps on
        // their cover.
        if (!adData.isUnionAd()) {
            coverView.setOnClickListener(this);
            coverView.setOnTouchListener(this);
        }
    }

    @Override
    protected String getImageRatio() {
        return style.getVideoRadio();
    }

    @Override
    public void clearViews() {
        if (core != null) {
            core.release();
        }
        removeAllViews();
    }

    @Override
    public void onPlayError() {
        // An error resets the recorded maximum play position to 0 before either listener hears of
        // it.
        reportStatus(-1);
        updateMaxPlayed(0);
        if (interactionListener != null) {
            interactionListener.onAdPlayError();
        }
        if (callback != null) {
            callback.onError();
        }
    }

    @Override
    public void onStart() {
        reportStatus(4);
        // The start event carries one extra parameter, the player's on-screen coordinate, hence a
        // map sized for one entry.
        Map<ExtraKey, Object> params = new HashMap<>(1);
        params.put(ExtraKey.KEY_VIEW_COORDINATE, ParamUtils.getViewCoordinate(core));
        sendAdEvent(AdEvent.AD_EVENT_START, params);
        if (interactionListener != null) {
            interactionListener.onAdStart();
        }
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onStop() {
        reportStatus(5);
        if (interactionListener != null) {
            interactionListener.onAdStop();
        }
    }

    @Override
    public void onComplete(int playPosition) {
        // Completion hides the title, stores the final position as the maximum played, then sends
        // the complete event with no extra parameters.
        hideTitle();
        reportStatus(11);
        updateMaxPlayed(playPosition);
        sendAdEvent(AdEvent.AD_EVENT_COMPLETE, null);
        if (interactionListener != null) {
            interactionListener.onAdComplete();
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    private void reportStatus(int status) {
        if (progressListener != null) {
            progressListener.setStatus(status);
        }
    }

    @Override
    protected ClickArea getClickType(View view) {
        // Only the player view counts as a player-area click; every other view is reported as
        // graphic.
        if (view == coverView) {
            return ClickArea.CLICK_AREA_PLAYER;
        }
        return ClickArea.GRAPHIC;
    }

    @Override
    public void onProgress(int position) {
        reportStatus(2);
        // A position of 0 or less still sets status 2 but never overwrites the stored position.
        if (progressListener != null && position > 0) {
            progressListener.setPosition(position);
        }
        if (callback != null) {
            callback.onProgress();
        }
    }

    @Override
    public void reportPlayProgress(int position) {
        AdEventReporter.getInstance().reportPlayProgress(adData, position);
    }

    @Override
    public void onClick(ClickEvent clickEvent) {
        // Copies the down and last-down touch coordinates kept by the base view into the event
        // before it is passed on.
        clickEvent.setPosition(downX, downY, lastDownX, lastDownY);
        notifyListener(clickEvent);
    }

    public void setProgressListener(BannerViewState progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Same as setProgressListener; both store the one BannerViewState that receives status,
     * position and maximum played.
     */
    public void setBannerState(BannerViewState state) {
        setProgressListener(state);
    }

    /**
     * Same as setCallback; the new listener replaces any earlier one.
     */
    public void setEventListener(BannerAdListener listener) {
        setCallback(listener);
    }

    public void setCallback(BannerAdListener callback) {
        this.callback = callback;
    }

    public void setInteractionListener(IQyBanner.IAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    private void sendAdEvent(AdEvent eventType, Map<ExtraKey, Object> params) {
        AdEventReporter.getInstance().report(adData, eventType, params);
    }

    private void updateMaxPlayed(int position) {
        if (progressListener != null) {
            progressListener.updateMaxPlayed(position);
        }
    }

}
