/*
 * Banner for ads served through the union SDK. The base class builds the view, then the union
 * native ad is registered on that view's clickable and download views together with an event
 * listener. Union click, show and download-status events become SSP reports, caller callbacks and
 * view updates. The base video hooks are forwarded to the union ad's custom video tracker, and
 * destroy releases the base views first, then the union ad.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.view.View;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.constant.ExtraKey;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.tracking.AdEventReporter;
import com.norvabex.unionsdk.QiNativeAd;

import java.util.HashMap;
import java.util.Map;

final class UnionNativeBannerAd extends BaseBannerAd {
    /**
     * Nulled by destroy; the video hooks and destroy check it before use.
     */
    private QiNativeAd nativeAd;

    UnionNativeBannerAd(Context context, AdData ad, QiNativeAd nativeAd, QyAdSlot slot) {
        super(context, ad, slot);

        this.nativeAd = nativeAd;

        final QiNativeAd.AdEventListener eventListener = new QiNativeAd.AdEventListener() {
            // Button clicks report ClickArea.BUTTON, and whole-ad clicks below report GRAPHIC.
            // Both use the base listener field as it stands when the event arrives.
            public void onAdButtonClick(View view, QiNativeAd qiNativeAd) {
                ad.getAdId();
                Map<ExtraKey, Object> params = new HashMap<>(1);
                params.put(ExtraKey.KEY_CLICK_AREA, ClickArea.BUTTON);
                AdEventReporter.instance().report(ad, AdEvent.AD_EVENT_CLICK, params);
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            public void onAdClicked(View view, QiNativeAd qiNativeAd) {
                ad.getAdId();
                Map<ExtraKey, Object> params = new HashMap<>(1);
                params.put(ExtraKey.KEY_CLICK_AREA, ClickArea.GRAPHIC);
                AdEventReporter.instance().report(ad, AdEvent.AD_EVENT_CLICK, params);
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            public void onAdShow(QiNativeAd qiNativeAd) {
                ad.getAdId();
                // The impression is reported with no parameters, unlike the coordinates and rect
                // the base monitor sends.
                AdEventReporter.instance().report(ad, AdEvent.AD_EVENT_IMPRESSION, null);
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            public void onAdStatusChanged(int status, QiNativeAd qiNativeAd) {
                ad.getAdId();

                // known download states pass through; anything else resets to 0
                int state = 0;
                // For example, status 3 or 4 becomes 0 while 6 stays 6. The union ad's current
                // download progress is passed along with it.
                switch (status) {
                    case 1:
                        state = 1;
                        break;
                    case 2:
                        state = 2;
                        break;
                    case 5:
                        state = 5;
                        break;
                    case 6:
                        state = 6;
                        break;
                    case 7:
                        state = 7;
                        break;
                }
                bannerView.updateDownloadState(state, qiNativeAd.getApkDownloadProgress());
            }
        };

        // Runs after super has built bannerView. If the base constructor returned early for an
        // empty URL, bannerView is null here: nothing is registered and the loader answers error 4.
        if (bannerView != null) {
            nativeAd.registerViewForInteraction(bannerView, bannerView.getClickableViews(),
                    bannerView.getDownloadViews(), null, eventListener);
        }
    }

    @Override
    protected void onVideoStart() {
        if (nativeAd != null) {
            nativeAd.getCustomizeVideo().reportVideoStart();
        }
    }

    @Override
    protected void onVideoFinish() {
        if (nativeAd != null) {
            nativeAd.getCustomizeVideo().reportVideoFinish();
        }
    }

    @Override
    protected void onVideoError() {
        if (nativeAd != null) {
            nativeAd.getCustomizeVideo().reportVideoError(0L, -1, -1);
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs first. The union ad is then destroyed and nulled, so a repeat call
        // only repeats the base part.
        super.destroy();

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
