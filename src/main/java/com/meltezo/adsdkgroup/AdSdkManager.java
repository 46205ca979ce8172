package com.meltezo.adsdkgroup;

/**
 * The app's ad manager.
 */
public class AdSdkManager {
    /** Starts the ad SDKs; they are joined here by the SSP and mediation parts. */
    public static void initSdk() {
    }
}
