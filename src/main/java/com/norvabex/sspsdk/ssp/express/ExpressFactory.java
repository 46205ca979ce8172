package com.norvabex.sspsdk.ssp.express;

import android.content.Context;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constant.AdType;
import com.norvabex.sspsdk.ssp.view.RollAdView;

/**
 * Native (express) ads: the ad server's native ad as a ready view, on the main thread.
 */
public final class ExpressFactory {
    private ExpressFactory() {
    }

    /** Called before every load; there is nothing to set up. */
    public static void init() {
    }

    /**
     * The method reference is taken here, so a null listener throws at once. The loaded ad goes to
     * onNativeAdLoad.
     */
    public static void load(Context context, QyAdSlot slot, IQYNative.QYNativeAdListener listener) {
        RollAdView.load(context, slot, AdType.NATIVE, listener, listener::onNativeAdLoad);
    }
}
