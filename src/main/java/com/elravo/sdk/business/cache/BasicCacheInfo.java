/*
 * Builds the string-keyed parameter map that describes a cached ad, with one entry per argument
 * under fixed snake_case keys.
 */
package com.elravo.sdk.business.cache;

import java.util.HashMap;
import java.util.Map;

/** The parameters that describe a cached ad, used to match config values to it. */
public class BasicCacheInfo {

    /**
     * Every value goes through String.valueOf, so numbers become their Java text: price 2.5 gives
     * "2.5" and price 2 gives "2.0". transparentData is stored as passed, null included, since
     * HashMap accepts null values. Each call returns a new mutable map.
     */
    public static Map<String, String> createParams(int adnId, int apiCategory, double price, String transparentData,
                                                   int packageType, int adType, int renderType) {
        Map<String, String> params = new HashMap<>();
        params.put("adn_id", String.valueOf(adnId));
        params.put("api_category", String.valueOf(apiCategory));
        params.put("price", String.valueOf(price));
        params.put("transparent_data", transparentData);
        params.put("package_type", String.valueOf(packageType));
        params.put("ad_type", String.valueOf(adType));
        params.put("render_type", String.valueOf(renderType));
        return params;
    }

    /**
     * Yields exactly the same map as createParams for the same arguments.
     */
    public static Map<String, String> createPriceParams(int adnId, int apiCategory, double price, String transparentData,
                                                        int packageType, int adType, int renderType) {
        return createParams(adnId, apiCategory, price, transparentData, packageType, adType, renderType);
    }
}
