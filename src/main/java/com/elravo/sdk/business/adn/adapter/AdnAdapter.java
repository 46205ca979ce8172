/*
 * Wraps the AdnProduct of one loaded ad and forwards its events (shown, clicked, closed, custom
 * events, download status) to one optional listener. Network adapters call the on-methods as their
 * SDK reports events. Each call is dropped while no listener is set, so events fired before
 * setInteractionListener are never replayed.
 */
package com.elravo.sdk.business.adn.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigServer;
import com.elravo.sdk.constant.ClickType;

/**
 * One loaded ad of a network adapter, as handed to the app. The app hears what happens to it
 * through its InteractionListener.
 */
public class AdnAdapter {

    public interface InteractionListener {
        void onAdShown(AdnAdapter ad);

        void onAdClicked(AdnAdapter ad, @Nullable ClickType clickType);

        void onAdClosed(AdnAdapter ad);

        void onAdEvent(AdnAdapter ad, int eventId, @Nullable Object extra);

        void onDownloadStatusChanged(AdnAdapter ad, int downloadStatus);
    }

    @NonNull
    private final AdnProduct product;
    /**
     * Each setInteractionListener call replaces this listener, and null detaches it.
     */
    @Nullable
    private InteractionListener listener;

    public AdnAdapter(@NonNull AdnProduct product) {
        this.product = product;
    }

    /** How long a loaded ad may stay cached: the adn's, slot's or global "cache_duration", 30 minutes by default. */
    public static long getCacheDuration(ConfigServer config, AdnInfo adnInfo) {
        // Example: with no cache_duration configured, 30 * 60 * 1000 gives 1800000 ms.
        return config.getAdnLongValue(adnInfo.getSlotKey(), adnInfo.getAdnId(), "cache_duration", 30 * 60 * 1000L);
    }

    public void setInteractionListener(@Nullable InteractionListener listener) {
        this.listener = listener;
    }

    @NonNull
    public AdnProduct getAdProduct() {
        return product;
    }

    /**
     * Alias of getAdProduct, returning the same product.
     */
    @NonNull
    public AdnProduct getAdInfo() {
        return getAdProduct();
    }

    @NonNull
    public AdnInfo getAdnInfo() {
        return product.getAdnInfo();
    }

    public int getVibrateType() {
        // Reads KEY_VIBRATE_TYPE through getInt, so Boolean true becomes 1, and a missing or
        // non-numeric value becomes 0.
        return product.getInt(AdnProduct.KEY_VIBRATE_TYPE, 0);
    }

    public void onAdShown() {
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    public void onAdClicked(@Nullable ClickType clickType) {
        if (listener != null) {
            listener.onAdClicked(this, clickType);
        }
    }

    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed(this);
        }
    }

    /**
     * The network adapter sets what eventId and extra mean; SspAdnAdapter uses its EVENT_ ids.
     */
    public void onAdEvent(int eventId, @Nullable Object extra) {
        if (listener != null) {
            listener.onAdEvent(this, eventId, extra);
        }
    }

    public void onDownloadStatusChanged(int downloadStatus) {
        if (listener != null) {
            listener.onDownloadStatusChanged(this, downloadStatus);
        }
    }
}
