/*
 * A full-screen ad backed by a union-network native ad. Clicks and impressions are detected
 * through the network's registerViewForInteraction and routed into the base class's reporting.
 * Each lifecycle hook runs the base reporting first, then reports the matching video event through
 * the ad's CustomizeVideo when one exists. Download status changes from the network update the
 * DownloadButton's state and progress.
 */
package com.norvabex.sspsdk.ssp.fullscreen;

import android.view.View;
import android.view.ViewGroup;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButton;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.event.ClickEvent;
import com.norvabex.unionsdk.QiNativeAd;

import java.util.ArrayList;
import java.util.List;

final class NativeFullScreenAd extends BaseFullScreenAd {
    private final QiNativeAd nativeAd;
    /**
     * May be null; every use checks it first.
     */
    private final QiNativeAd.CustomizeVideo customizeVideo;

    NativeFullScreenAd(AdData adData, QiNativeAd nativeAd) {
        super(adData);
        this.nativeAd = nativeAd;
        customizeVideo = nativeAd.getCustomizeVideo();
    }

    @Override
    final void bindContainer(ViewGroup container) {
        this.container = container;
        adButton = container.findViewById(R.id.qy_full_screen_ad_button);
        // The main creative is passed as a click view and the button as a creative view, and
        // neither gets this object's OnClickListener, so clicks reach onAdClick without touch
        // coordinates and ClickHandler is not called.
        List<View> clickViews = new ArrayList<>(1);
        clickViews.add(container.findViewById(R.id.qy_full_screen_main_creative));
        List<View> creativeViews = new ArrayList<>(1);
        creativeViews.add(adButton);
        nativeAd.registerViewForInteraction(container, clickViews, creativeViews, null,
            new QiNativeAd.AdEventListener() {
                public void onAdButtonClick(View adLayout, QiNativeAd nativeAdItem) {
                    // Button clicks are reported the same way as other clicks, with the GRAPHIC
                    // area.
                    onAdClicked(adLayout, nativeAdItem);
                }

                public void onAdClicked(View adLayout, QiNativeAd nativeAdItem) {
                    ClickEvent clickEvent = new ClickEvent.ClickEventBuilder()
                        .setClickArea(ClickArea.GRAPHIC)
                        .build();
                    onAdClick(clickEvent);
                }

                public void onAdShow(QiNativeAd nativeAdItem) {
                    // The qualified call makes the outer class's impression hook run, not this
                    // listener method of the same name.
                    NativeFullScreenAd.this.onAdShow();
                }

                public void onAdStatusChanged(int downloadStatus, QiNativeAd qiNativeAd) {
                    onDownloadStatus(downloadStatus, qiNativeAd.getApkDownloadProgress());
                }
            });
    }

    @Override
    final void onAdStart() {
        super.onAdStart();
        if (customizeVideo != null) {
            customizeVideo.reportVideoAutoStart();
        }
    }

    @Override
    final void onAdComplete() {
        super.onAdComplete();
        if (customizeVideo != null) {
            customizeVideo.reportVideoFinish();
        }
    }

    @Override
    final void onAdClose() {
        super.onAdClose();
        if (customizeVideo != null) {
            // This class never writes elapsedTime, so the break point is whatever value was set on
            // it, 0 by default.
            customizeVideo.reportVideoBreak(elapsedTime);
        }
    }

    @Override
    final void onAdEnd() {
        super.onAdEnd();
        if (customizeVideo != null) {
            // The end hook reports a start error with -1 for both values.
            customizeVideo.reportVideoStartError(-1, -1);
        }
    }

    @Override
    final void onAdError(String message) {
        super.onAdError(message);
        if (customizeVideo != null) {
            customizeVideo.reportVideoError(elapsedTime, -1, -1);
        }
    }

    final void onDownloadStatus(int status, int percent) {
        // Status updates are dropped when the layout has no button or bindContainer has not run.
        if (adButton == null) {
            return;
        }
        int downloadStatus;
        // 未识别的状态按 0 处理
        switch (status) {
            case 1:
                downloadStatus = 1;
                break;
            case 2:
                downloadStatus = 2;
                break;
            case 5:
                downloadStatus = 5;
                break;
            case 6:
                downloadStatus = 6;
                break;
            case 7:
                downloadStatus = 7;
                break;
            default:
                downloadStatus = 0;
                break;
        }
        adButton.setState(downloadStatus);
        // Progress is shown only while downloading.
        if (downloadStatus == DownloadButton.STATUS_DOWNLOADING) {
            adButton.setProgress(percent);
        }
    }

}
