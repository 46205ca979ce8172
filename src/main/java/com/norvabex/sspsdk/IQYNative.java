/*
 * Defines the SSP client's loaders, one for each ad format, each taking a slot and a listener for
 * that format. Each listener extends the shared error callback, so it hears either the loaded
 * object or an error. Reward video, full-screen and banner loads return ad objects, while splash,
 * roll and native loads return views.
 */
package com.norvabex.sspsdk;

import android.view.View;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.ssp.callback.AdErrorCallback;
import com.norvabex.sspsdk.ssp.view.RollAdView;

/**
 * Loads every ad format; each listener hears the ad or an error code.
 */
public interface IQYNative {
    /**
     * Both arguments are marked non-null, and that holds for every loader here.
     */
    void loadRewardVideoAd(@NonNull QyAdSlot slot, @NonNull RewardVideoAdListener listener);

    void loadSplashAd(@NonNull QyAdSlot slot, @NonNull SplashAdListener listener);

    void loadFullScreenAd(@NonNull QyAdSlot slot, @NonNull FullScreenAdListener listener);

    void loadRollAd(@NonNull QyAdSlot slot, @NonNull RollAdListener listener);

    void loadBannerAd(@NonNull QyAdSlot slot, @NonNull BannerAdListener listener);

    void loadNativeAd(@NonNull QyAdSlot slot, @NonNull QYNativeAdListener listener);

    interface RewardVideoAdListener extends AdErrorCallback {
        void onRewardVideoAdLoad(IQyRewardVideoAd ad);
    }

    interface SplashAdListener extends AdErrorCallback {
        /**
         * A splash ad arrives as a ready View, with no ad object to query.
         */
        void onSplashAdLoad(View splashView);
    }

    interface FullScreenAdListener extends AdErrorCallback {
        void onFullScreenAdLoad(IQyFullScreenAd ad);
    }

    interface RollAdListener extends AdErrorCallback {
        /**
         * A roll ad arrives as the SDK's own RollAdView.
         */
        void onRollAdLoad(RollAdView rollAd);
    }

    interface BannerAdListener extends AdErrorCallback {
        void onBannerAdLoad(IQyBanner banner);
    }

    interface QYNativeAdListener extends AdErrorCallback {
        /**
         * A native ad arrives only as a View.
         */
        void onNativeAdLoad(View expressView);
    }
}
