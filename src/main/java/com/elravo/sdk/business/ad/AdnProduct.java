package com.elravo.sdk.business.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.ISdkViewTouchService;
import com.elravo.sdk.business.config.server.AdnInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The values of one loaded ad, keyed by number as BaseAdnAdapter.createBaseAdnProduct puts them
 * (105 price, 115 placement id, 1034 floor price, 1035 extra info, 1044 adn key, 1059 bid mode, ...).
 * A network adapter puts its own values under the KEY_ constants.
 */
public class AdnProduct {
    /**
     * Adapter keys begin at 1100. A new key must not reuse a number that createBaseAdnProduct
     * puts.
     */
    public static final int KEY_VIEW_TOUCH_SERVICE = 1100;
    public static final int KEY_SDK_DETAIL = 1101;
    public static final int KEY_EXTRA_STATS = 1102;
    public static final int KEY_ASSET_ID = 1103;
    public static final int KEY_TOP_VIEW_TYPE = 1104;
    public static final int KEY_VIBRATE_TYPE = 1105;

    @NonNull
    private final AdnInfo adnInfo;
    /**
     * ConcurrentHashMap rejects null values, so put turns null into a removal. A missing key and a
     * cleared one both read as null.
     */
    private final Map<Integer, Object> values = new ConcurrentHashMap<>();

    public AdnProduct(@NonNull AdnInfo adnInfo) {
        this.adnInfo = adnInfo;
    }

    @NonNull
    public AdnInfo getAdnInfo() {
        return adnInfo;
    }

    public void put(int key, @Nullable Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void putExtra(int key, @Nullable Object value) {
        put(key, value);
    }

    @Nullable
    public Object get(int key) {
        return values.get(key);
    }

    private double getDouble(int key, double defaultValue) {
        Object value = values.get(key);
        // Any Number type works. A price stored as a String is not a Number and yields the
        // default.
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    public int getInt(int key, int defaultValue) {
        Object value = values.get(key);
        // Booleans read as 1 or 0, so a bid-mode flag stored as true satisfies
        // needsPriceRedistribution.
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        // Other numbers are truncated: 2.9 reads as 2.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    @Nullable
    private String getString(int key) {
        Object value = values.get(key);
        // Any value becomes text, so a numeric placement id reads as its digits.
        return value == null ? null : String.valueOf(value);
    }

    public double getPrice() {
        // -1 when no price is stored, which sits below every real price.
        return getDouble(105, -1);
    }

    public String getPlacementId() {
        return getString(115);
    }

    public String getAdSourceId() {
        return getString(1044);
    }

    public String getExtInfo() {
        return getString(1035);
    }

    /** Above 0 when the ad came from the cache. */
    public int getCacheFlag() {
        return getInt(1006, 0);
    }

    /** Bid mode 1: a chosen ad is charged the next bid below it (or its floor), not its own. */
    public boolean needsPriceRedistribution() {
        // For example, with ads bid at 8 and 5, the chosen 8 ad is charged 5.
        return getInt(1059, 0) == 1;
    }

    /** What a chosen ad puts into the redistribution: its floor price. */
    public double getRedistributionPrice() {
        // 0 when no floor price is stored.
        return getDouble(1034, 0);
    }

    @Nullable
    public ISdkViewTouchService getViewTouchService() {
        Object value = values.get(KEY_VIEW_TOUCH_SERVICE);
        // A value of another type reads as null rather than throwing.
        return value instanceof ISdkViewTouchService ? (ISdkViewTouchService) value : null;
    }

    public Object getSdkDetail() {
        return values.get(KEY_SDK_DETAIL);
    }

    @Nullable
    public Object getExtraStats() {
        return values.get(KEY_EXTRA_STATS);
    }

    public String getAssetId() {
        return getString(KEY_ASSET_ID);
    }

    public int getTopViewType() {
        return getInt(KEY_TOP_VIEW_TYPE, 0);
    }
}
