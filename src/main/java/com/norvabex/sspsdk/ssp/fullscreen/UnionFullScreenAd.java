/*
 * Adapts a union-SDK QiAd to the full-screen ad interface. The constructor registers one
 * interaction listener on the QiAd, which reports impressions and clicks for the ad data and
 * forwards show, close, click, video-complete and video-error events to the app's listener. showAd
 * and destroy delegate to the QiAd.
 */
package com.norvabex.sspsdk.ssp.fullscreen;

import android.app.Activity;

import com.norvabex.sspsdk.IQyFullScreenAd;
import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.constant.ExtraKey;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.tracking.AdEventReporter;
import com.norvabex.unionsdk.QiAd;

import java.util.HashMap;
import java.util.Map;

/**
 * union sdk 插屏代理
 */
final class UnionFullScreenAd implements IQyFullScreenAd {
    /**
     * May be null or set after construction; each forward checks it at the moment the event
     * arrives.
     */
    private IQyFullScreenAd.AdInteractionListener interactionListener;
    private QiAd qiAd;
    private final AdData ad;

    UnionFullScreenAd(AdData ad, QiAd qiAd) {
        this.ad = ad;
        this.qiAd = qiAd;
        // Registered once here, so events reach whichever interactionListener is current, however
        // late it was set.
        this.qiAd.setInteractionListener(new QiAd.InteractionListener() {
            @Override
            public void onDownloadStatusChanged(int status, int webviewCallbackStatus) {
            }

            @Override
            public void onAdShow() {
                AdEventReporter.getInstance();
                // The impression is reported before the app's listener runs, whether or not a
                // listener is set.
                AdEventReporter.report(UnionFullScreenAd.this.ad,
                        AdEvent.AD_EVENT_IMPRESSION, null);
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
            }

            @Override
            public void onAdClose() {
                if (interactionListener != null) {
                    interactionListener.onAdClose();
                }
            }

            @Override
            public void onAdClick() {
                Map<ExtraKey, Object> extra = new HashMap<>(1);
                // Clicks are always tagged with the graphic click area, since no area comes with
                // this callback.
                extra.put(ExtraKey.KEY_CLICK_AREA, ClickArea.GRAPHIC);
                AdEventReporter.getInstance();
                AdEventReporter.report(UnionFullScreenAd.this.ad,
                        AdEvent.AD_EVENT_CLICK, extra);
                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
            }

            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onVideoComplete() {
                if (interactionListener != null) {
                    interactionListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError(int code, String message) {
                if (interactionListener != null) {
                    // Video errors pass straight through as onError with the SDK's code and
                    // message.
                    interactionListener.onError(code, message);
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                       int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void destroy() {
        if (qiAd != null) {
            qiAd.destroy();
            // Cleared so a repeated destroy is skipped.
            qiAd = null;
        }
    }

    @Override
    public Map<String, String> getAdExtra() {
        return ad.getAdExtra();
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener listener) {
        interactionListener = listener;
    }

    @Override
    public void showAd(Activity activity) {
        qiAd.show(activity);
    }
}
