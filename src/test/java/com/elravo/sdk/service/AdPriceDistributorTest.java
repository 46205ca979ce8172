/*
 * Checks AdPriceDistributor.distributePrices on the chosen ads against the full candidate list.
 * Chosen ads in bid mode 1 are expected to get a charged price; ads in mode 0 and unchosen ads get
 * none.
 */
package com.elravo.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.fetchad.FetchPriceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdPriceDistributorTest {

    /**
     * Builds an adapter whose product holds price, bidMode and floor under numeric keys.
     */
    private static AdnAdapter ad(int adnId, double price, int bidMode, double floor) throws Exception {
        AdnProduct product = new AdnProduct(new AdnInfo("s", new JSONObject().put("adn_id", adnId)));
        product.put(105, price);
        product.put(1059, bidMode);
        product.put(1034, floor);
        return new AdnAdapter(product);
    }

    /**
     * The charged price sits in the ad info as a FetchPriceInfo under its own key.
     */
    private static double charged(AdnAdapter ad) {
        return ((FetchPriceInfo) ad.getAdInfo().get(1066)).getPrice();
    }

    @Test
    public void chosenAdsNeedingRedistributionGetTheSortedBidsInTurn() throws Exception {
        AdnAdapter first = ad(1, 9, 1, 2);
        AdnAdapter fixed = ad(2, 8, 0, 0);
        AdnAdapter second = ad(3, 7, 1, 1);
        AdnAdapter loser = ad(4, 5, 0, 0);
        AdnAdapter loserWithFloor = ad(5, 3, 1, 6);
        AdPriceDistributor.distributePrices(Arrays.asList(first, fixed, second),
                Arrays.asList(first, fixed, second, loser, loserWithFloor));
        // Bids: the chosen floors 2 and 1, the losers' prices 5 and 3, and the loser's floor 6.
        assertEquals(6, charged(first), 0);
        // Sorted high to low, the bids are 6, 5, 3, 2, 1. first takes 6, and second, the next
        // chosen ad in mode 1, takes 5.
        assertEquals(5, charged(second), 0);
        // Neither the mode-0 winner nor an unchosen loser gets a charged price.
        assertNull(fixed.getAdInfo().get(1066));
        assertNull(loser.getAdInfo().get(1066));

        // A single winner with no other bidder is charged its own floor.
        AdnAdapter alone = ad(6, 9, 1, 2);
        AdPriceDistributor.distributePrices(Arrays.asList(alone), Arrays.asList(alone));
        assertEquals(2, charged(alone), 0);
    }
}
