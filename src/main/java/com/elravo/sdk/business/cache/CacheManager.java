package com.elravo.sdk.business.cache;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Config values that came with cached ads, per slot and the ad's parameters (BasicCacheInfo);
 * they take priority over the slot and global config for that ad.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final Map<List<Object>, String> values = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void put(String slotKey, Map<String, String> params, String value) {
        values.put(Arrays.asList(slotKey, params), value);
    }

    @Nullable
    public String getCachedConfigValue(String slotKey, @Nullable Map<String, String> params) {
        return params == null ? null : values.get(Arrays.asList(slotKey, params));
    }

    @Nullable
    public String getCachedValue(String slotKey, @Nullable Map<String, String> params) {
        return getCachedConfigValue(slotKey, params);
    }
}
