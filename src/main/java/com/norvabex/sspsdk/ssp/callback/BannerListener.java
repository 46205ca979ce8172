package com.norvabex.sspsdk.ssp.callback;

import com.norvabex.sspsdk.ssp.event.ClickEvent;

/**
 * Hears a banner view: its status (1 rendered) and its clicks.
 */
public interface BannerListener {
    void onStatusChanged(int status);

    void onClick(ClickEvent event);

    /**
     * These forward to the abstract methods; implement onStatusChanged and onClick.
     */
    default void onResult(int status) {
        onStatusChanged(status);
    }

    default void onAdClick(ClickEvent event) {
        onClick(event);
    }
}
