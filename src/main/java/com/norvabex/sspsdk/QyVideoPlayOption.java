package com.norvabex.sspsdk;

/**
 * When a video banner starts by itself.
 */
public enum QyVideoPlayOption {
    /**
     * QyAdSlot.getQyVideoPlayOption always returns this value.
     */
    ALWAYS,
    WIFI,
    NEVER
}
