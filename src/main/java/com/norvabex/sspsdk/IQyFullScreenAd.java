package com.norvabex.sspsdk;

import android.app.Activity;

import java.util.Map;

/**
 * A loaded full-screen (interstitial) ad, shown as a dialog over an activity.
 */
public interface IQyFullScreenAd {
    /**
     * The dialog is shown over this activity.
     */
    void showAd(Activity activity);

    void setAdInteractionListener(AdInteractionListener listener);

    Map<String, String> getAdExtra();

    void destroy();

    interface AdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onVideoComplete();

        void onError(int code, String message);
    }
}
