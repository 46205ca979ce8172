package com.norvabex.sspsdk;

import android.app.Activity;

import java.util.Map;

/**
 * A loaded rewarded video.
 */
public interface IQyRewardVideoAd {
    int getAdId();

    boolean isValid();

    Map<String, String> getAdExtra();

    void setRewardVideoAdInteractionListener(IAdInteractionListener listener);

    boolean showRewardVideoAd(Activity activity);

    void destroy();

    /**
     * Implementations must accept a null argument to onRewardVerify, as its comment allows.
     */
    interface IAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError(int code, String message);

        /** verifyInfo is null, or holds "verifyType" and the closed-loop check data. */
        void onRewardVerify(Map<String, Object> verifyInfo);
    }
}
