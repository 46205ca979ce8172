package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.config.server.AdnInfo;

/** Asks the price server (the config's fetch_price_url) for a network's price; set on the AdEngine. */
public interface ServerPriceFetcher {
    /**
     * AdEngine's fetcher answers from inside a ThreadUtil.execute task, so the callback may run
     * off the caller's thread.
     */
    void fetchPrice(AdnInfo adnInfo, ServerPriceCallback callback);
}
