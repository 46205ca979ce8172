/*
 * Defines a loaded banner: the app adds the view from getBannerView and registers one interaction
 * listener for render, show, click, close and playback events. destroy ends the banner's use.
 */
package com.norvabex.sspsdk;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * A loaded banner: its view and its events.
 */
public interface IQyBanner {
    @NonNull
    Map<String, String> getAdExtra();

    View getBannerView();

    QyBannerStyle getQyBannerStyle();

    /** "image" or "video". */
    String getRenderType();

    /**
     * The listener must not be null; it receives the banner's render, show, click and close events
     * and, for video banners, its start, stop, completion and play-error events.
     */
    void setBannerInteractionListener(@NonNull IAdInteractionListener listener);

    void destroy();

    interface IAdInteractionListener {
        void onRenderSuccess();

        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onAdStart();

        void onAdStop();

        void onAdComplete();

        void onAdPlayError();
    }
}
