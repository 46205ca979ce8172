package com.meltezo.adsdkgroup;

import android.app.Activity;

import com.android.base.util.LogUtils;
import com.meltezo.adsdkgroup.model.CAdData;

/**
 * The app's ad manager: the app's ad wrappers load and show every ad through it.
 */
public class AdSdkManager {
    public static final String NO_AD_SOURCE = "no ad source";
    private static final AdSdkManager instance = new AdSdkManager();

    public static AdSdkManager getInstance() {
        return instance;
    }

    /** Starts the ad SDKs; they are joined here by the SSP and mediation parts. */
    public static void initSdk() {
    }

    /** The game's report of a failure on its side. */
    public static void reportFailure(String exception, String message) {
        LogUtils.log("AdSdkManager cosFailData ", exception, " ", message);
    }

    /** Whether rewarded videos can be had: not until an ad source is joined. */
    public boolean isVideoAdEnabled() {
        return false;
    }

    /**
     * Loads and shows one ad of a type ("reward", "fullscreen", "banner", "native") for an ad
     * slot; width and height (dp) size the ad where the type takes a size, else 0. No ad source is
     * joined yet, so every load fails.
     */
    public void load(Activity activity, String type, String slot, String posName, int width, int height, AdListener listener) {
        listener.onFailed(NO_AD_SOURCE);
    }

    /** Hears one ad, on the main thread. */
    public interface AdListener {
        /** The ad is shown; a banner or native ad hands its view to place. */
        void onLoaded(CAdData ad);

        void onClosed(boolean clicked);

        /** A video ad played to its end (its length in seconds). */
        void onVideoComplete(int time);

        void onFailed(String message);
    }
}
