// Stand-in for the closed union ad networks' SDK (not available): the stand-in never loads one.
package com.norvabex.unionsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A union native ad, drawn by the app's own views.
 */
public interface QiNativeAd {
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    View dislikeView, AdEventListener listener);

    int getApkDownloadProgress();

    CustomizeVideo getCustomizeVideo();

    void destroy();

    interface AdEventListener {
        void onAdClicked(View view, QiNativeAd ad);

        void onAdButtonClick(View view, QiNativeAd ad);

        void onAdShow(QiNativeAd ad);

        void onAdStatusChanged(int status, QiNativeAd ad);
    }

    interface CustomizeVideo {
        void reportVideoStart();

        void reportVideoAutoStart();

        void reportVideoFinish();

        void reportVideoBreak(long position);

        void reportVideoError(long position, int what, int extra);

        void reportVideoStartError(int what, int extra);
    }
}
