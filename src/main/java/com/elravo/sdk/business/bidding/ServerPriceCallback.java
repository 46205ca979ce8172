/*
 * Callback for a price-server lookup: onSuccess carries the price, onFailure carries none.
 */
package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.PriceInfo;

public interface ServerPriceCallback {
    void onSuccess(PriceInfo priceInfo);

    void onFailure();
}
