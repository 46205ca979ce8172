/*
 * Runs one rewarded video full screen. show() parks a RewardVideoInfo in a static field and starts
 * this activity; onCreate takes it, builds a TrueViewLayout around the ad and reports the
 * impression. The layout then calls back through ActionCallback, and each callback is reported or
 * passed on to the ad's listener when one is set. Closing happens at most once per activity and
 * finishes it.
 */
package com.norvabex.sspsdk.ssp.trueview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.ssp.callback.ActionCallback;
import com.norvabex.sspsdk.ssp.click.ClickResolver;
import com.norvabex.sspsdk.ssp.event.ClickEvent;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.tracking.AdEventReporter;

/**
 * Shows an own rewarded video full screen in a TrueViewLayout and tells the ad's listener what
 * happens: shown, clicked, rewarded, completed, errors and closed.
 */
public final class TrueViewActivity extends Activity implements ActionCallback {
    /**
     * Carries one info from show() to the next onCreate; a second show() before that onCreate
     * replaces the first.
     */
    private static RewardVideoInfo pending;

    private RewardVideoInfo info;
    private TrueViewLayout layout;
    private boolean closed;

    static void show(Activity from, RewardVideoInfo info) {
        pending = info;
        from.startActivity(new Intent(from, TrueViewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = pending;
        // Cleared once taken, so the info belongs to this activity alone, and any later creation
        // without a new show() finishes at once.
        pending = null;
        if (info == null) {
            finish();
            return;
        }
        // Orientation 2 locks landscape; any other value locks portrait.
        setRequestedOrientation(info.getOrientation() == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AdData ad = info.getAd();
        layout = new TrueViewLayout(this);
        layout.setActionCallback(this);
        // The strategy gets the creative's "layer" object, or null when the creative has none,
        // since optJSONObject returns null for a missing key.
        layout.setLayerStrategy(new LayerStrategy(ad.getCreativeJson().optJSONObject("layer")));
        layout.setMuted(info.getSlot().isMute());
        layout.bindAd(ad, info.getStyle());
        setContentView(layout);
        // The impression is reported as soon as the view is set, not when it is measured as
        // visible.
        AdEventReporter.report(ad, AdEvent.AD_EVENT_IMPRESSION, null);
        IQyRewardVideoAd.IAdInteractionListener listener = info.getListener();
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    protected void onDestroy() {
        // Layout stays null when onCreate finished early for lack of info.
        if (layout != null) {
            layout.dismissExitDialog();
            layout.release();
        }
        super.onDestroy();
    }

    @Override
    public void onAdClick(ClickEvent clickEvent) {
        AdData ad = info.getAd();
        AdEventReporter.report(ad, AdEvent.AD_EVENT_CLICK, null);
        if (ClickResolver.resolve(this, ad, clickEvent) == ClickResolver.RESULT_DEEPLINK) {
            AdEventReporter.report(ad, AdEvent.AD_EVENT_DEEPLINK, null);
        }
        if (info.getListener() != null) {
            info.getListener().onAdClick();
        }
    }

    @Override
    public void onClose() {
        // Both a close and onLoadMore lead here; the flag keeps the close event and onAdClose to
        // one each.
        if (closed) {
            return;
        }
        closed = true;
        AdEventReporter.report(info.getAd(), AdEvent.AD_EVENT_CLOSE, null);
        if (info.getListener() != null) {
            info.getListener().onAdClose();
        }
        finish();
    }

    /** "Watch another" ends this ad; the app loads the next. */
    @Override
    public void onLoadMore(int from) {
        onClose();
    }

    @Override
    public void onRewarded() {
        if (info.getListener() != null) {
            info.getListener().onRewardVerify(null);
        }
    }

    @Override
    public void onIncentiveTask() {
    }

    @Override
    public void onVideoComplete() {
        if (info.getListener() != null) {
            info.getListener().onVideoComplete();
        }
    }

    @Override
    public void onEndCardShown() {
    }

    @Override
    public void onPlayStateChanged() {
    }

    @Override
    public void onError(int code, String message) {
        if (info.getListener() != null) {
            info.getListener().onVideoError(code, message);
        }
    }
}
