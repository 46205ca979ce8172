/*
 * Holds one network's bid price, fixed at construction.
 */
package com.elravo.sdk.business.adn;

public class PriceInfo {
    private final double price;

    public PriceInfo(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setBidResult(boolean bidResult) {
    }
}
