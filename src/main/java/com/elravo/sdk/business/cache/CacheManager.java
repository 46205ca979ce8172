package com.elravo.sdk.business.cache;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Config values that came with cached ads, per slot and the ad's parameters (BasicCacheInfo);
 * they take priority over the slot and global config for that ad. Nothing stores such values here.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always returns null, so every caller falls back to the slot and global config.
     */
    @Nullable
    public String getCachedConfigValue(String slotKey, @Nullable Map<String, String> params) {
        return null;
    }

    /**
     * Does the same lookup as getCachedConfigValue.
     */
    @Nullable
    public String getCachedValue(String slotKey, @Nullable Map<String, String> params) {
        return getCachedConfigValue(slotKey, params);
    }
}
