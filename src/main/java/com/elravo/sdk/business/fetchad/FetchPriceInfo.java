package com.elravo.sdk.business.fetchad;

/** One bid in a price redistribution; a chosen ad's own entry has adn id -1. */
public class FetchPriceInfo {
    private final int adnId;
    private final String placementId;
    private final double price;

    /**
     * The chosen ad's own entry has no network and no placement, so getPlacementId returns null
     * for it.
     */
    public FetchPriceInfo(double price) {
        this(-1, null, price);
    }

    public FetchPriceInfo(int adnId, String placementId, double price) {
        this.adnId = adnId;
        this.placementId = placementId;
        this.price = price;
    }

    public int getAdnId() {
        return adnId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public double getPrice() {
        return price;
    }
}
