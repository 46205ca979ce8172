package com.norvabex.sspsdk.ssp.splash;

import android.content.Context;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constant.AdType;
import com.norvabex.sspsdk.ssp.view.RollAdView;

/**
 * Loads a splash ad and hands the listener its view, on the main thread.
 */
public final class SplashAd {
    private final Context context;

    public SplashAd(Context context) {
        this.context = context;
    }

    /**
     * The method reference is taken here, so a null listener throws at once. The loaded ad goes to
     * onSplashAdLoad.
     */
    public void load(QyAdSlot slot, final IQYNative.SplashAdListener listener) {
        RollAdView.load(context, slot, AdType.SPLASH, listener, listener::onSplashAdLoad);
    }
}
