package com.norvabex.sspsdk;

import android.content.Context;

import com.norvabex.sspsdk.ssp.NativeAdLoader;
import com.uc.browser.download.core.AppContext;

/**
 * The SDK's entry: holds the ad server's base URL (a setting) and creates the ad loader.
 */
public final class QyClient {
    /**
     * Volatile so that a URL set by init on one thread is seen by loaders on other threads.
     */
    private static volatile String serverUrl;

    private QyClient() {
    }

    /**
     * Call this before creating loaders; until then getServerUrl returns null.
     */
    public static void init(Context context, String adServerUrl) {
        AppContext.init(context);
        serverUrl = adServerUrl;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * Full-screen union ads need an Activity as context.
     */
    public static IQYNative createAdNative(Context context) {
        // Each call makes a new loader that holds the given context.
        return new NativeAdLoader(context);
    }
}
