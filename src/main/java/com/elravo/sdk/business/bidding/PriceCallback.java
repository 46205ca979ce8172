package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.IAdn;

/**
 * AdTask starts the network's ad load from this callback, so it has to come even when no price was
 * found.
 */
public interface PriceCallback {
    /** Called once per price round, with or without a price (see IAdn.getPriceInfo). */
    void onPriceFinished(IAdn adn);
}
