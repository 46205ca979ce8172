/*
 * Holds one loaded ad with its network, placement, price, floor price, style, tag and matching
 * parameters, assembled through the nested Builder; of these fields only the price can be read,
 * through getPrice.
 */
package com.elravo.sdk.business.cache;

import java.util.Map;

/** A loaded ad kept for later, with the values it was priced and matched by. */
public class CacheItem {
    private String adnLabel;
    private int adnId;
    private String placementId;
    private double price;
    private int adStyle;
    private Object cacheShell;
    private double floorPrice;
    private String cacheTag;
    private Map<String, String> transparentAdsInfo;

    public double getPrice() {
        return price;
    }

    /**
     * Each builder wraps a single CacheItem created up front; every setter writes straight into it
     * and returns the builder for chaining.
     */
    public static class Builder {
        private final CacheItem item = new CacheItem();

        public Builder setAdnLabel(String adnLabel) {
            item.adnLabel = adnLabel;
            return this;
        }

        public Builder setAdnId(int adnId) {
            item.adnId = adnId;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            item.placementId = placementId;
            return this;
        }

        public Builder setPrice(double price) {
            item.price = price;
            return this;
        }

        public Builder setAdStyle(int adStyle) {
            item.adStyle = adStyle;
            return this;
        }

        public Builder setCacheShell(Object cacheShell) {
            item.cacheShell = cacheShell;
            return this;
        }

        public Builder setFloorPrice(double floorPrice) {
            item.floorPrice = floorPrice;
            return this;
        }

        public Builder setCacheTag(String cacheTag) {
            item.cacheTag = cacheTag;
            return this;
        }

        public Builder setTransparentAdsInfo(Map<String, String> transparentAdsInfo) {
            item.transparentAdsInfo = transparentAdsInfo;
            return this;
        }

        /**
         * Returns that same instance rather than a copy, so setters called after build still
         * change the returned item, and building twice yields one shared object. Unset fields keep
         * Java defaults: 0 for numbers and null for references.
         */
        public CacheItem build() {
            return item;
        }
    }
}
