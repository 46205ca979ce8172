// Stand-in for the closed union ad networks' SDK (not available): the stand-in never loads one.
package com.norvabex.unionsdk;

import android.app.Activity;

/**
 * A union template ad (rewarded video, interstitial).
 */
public interface QiAd {
    void setInteractionListener(InteractionListener listener);

    void show(Activity activity);

    boolean isValid();

    void destroy();

    interface InteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onSkippedVideo();

        void onVideoComplete();

        void onVideoError(int code, String message);

        void onDownloadStatusChanged(int status, int progress);

        void onRewardVerify(boolean verified, int amount, String name, int errorCode, String errorMessage);
    }
}
