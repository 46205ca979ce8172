// Stand-in for the closed union ad networks' SDK (not available): every load answers "no fill".
package com.norvabex.unionsdk;

import java.util.List;

/**
 * A union ad network's client. The stand-in has no ads: each load calls the listener's onError
 * with NO_FILL.
 */
public final class QiClient {
    public static final int NO_FILL = 20001;

    private final String network;

    QiClient(String network) {
        this.network = network;
    }

    public void loadAd(QiSlot slot, NativeAdListener listener) {
        listener.onError(NO_FILL, "no fill: " + network + " " + slot.getCodeId());
    }

    public void loadTemplateAd(QiSlot slot, AdListener listener) {
        listener.onError(NO_FILL, "no fill: " + network + " " + slot.getCodeId());
    }

    public interface AdListener {
        void onError(int code, String message);

        void onAdLoad(List<QiAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<QiNativeAd> ads);
    }
}
