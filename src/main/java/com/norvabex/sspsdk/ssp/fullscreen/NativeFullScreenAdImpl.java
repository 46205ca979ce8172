/*
 * Extends the full-screen ad controller to also own a union native ad, which is destroyed before
 * the base dismisses its dialog.
 */
package com.norvabex.sspsdk.ssp.fullscreen;

import android.content.Context;

import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.unionsdk.QiNativeAd;

/**
 * 简介: 全屏插屏广告控制类.
 */
final class NativeFullScreenAdImpl extends FullScreenAdImpl {
    private QiNativeAd nativeAd;

    NativeFullScreenAdImpl(AdData ad, QiNativeAd nativeAd, Context context,
                           BaseFullScreenAd listener) {
        super(ad, context, listener);
        this.nativeAd = nativeAd;
    }

    @Override
    public final void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            // Cleared so a repeated destroy skips it.
            nativeAd = null;
        }
        super.destroy();
    }
}
