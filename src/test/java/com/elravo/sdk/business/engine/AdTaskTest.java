package com.elravo.sdk.business.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.BaseAdnAdapter;
import com.elravo.sdk.business.adn.BaseAdnAdapterTest;
import com.elravo.sdk.business.adn.IAdn;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.fetchad.AdLoadCallback;
import com.elravo.sdk.business.fetchad.FetchPriceInfo;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyClient;

import host.AdServer;
import host.MediationServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdTaskTest {

    /** A network whose ad loads at once with the price from the config, or fails when its placement is "none". */
    static class ConfigPricedAdn extends BaseAdnAdapter {
        ConfigPricedAdn(AdnInfo adnInfo, AdTask task) {
            super(adnInfo, task);
        }

        @Override
        public boolean isReadyForShowImpl() {
            return true;
        }

        @Override
        public void loadAd(AdLoadCallback callback) {
            super.loadAd(callback);
            if ("none".equals(adnInfo.getPlacementId())) {
                onLoadFailed(new AdError("no fill"));
            } else {
                adAdapters.add(new AdnAdapter(createBaseAdnProduct()));
                onAdReceive(true);
            }
        }
    }

    private final List<Object> answers = new CopyOnWriteArrayList<>();
    private final AdLoadCallback record = new AdLoadCallback() {
        @Override
        public void onAdLoaded(AdTask task, List<AdnAdapter> adAdapters) {
            answers.addAll(adAdapters);
        }

        @Override
        public void onAdLoadFailed(AdTask task, @Nullable IAdn adn, @Nullable AdError error) {
            answers.add(error);
        }
    };

    private void load(String mediations) throws Exception {
        AdEngine engine = new AdEngine(RuntimeEnvironment.getApplication(), "media");
        engine.registerAdn("cfg", ConfigPricedAdn::new);
        engine.getConfig().updateSlotConfigs("s", new JSONObject("{slot_configs:[{slot_key:'s',mediations:" + mediations + "}]}"));
        new AdTask(engine, "s", new AdTask.RequestInfo(), null).load(record);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void highestPriceWinsAndIsChargedTheNextBid() throws Exception {
        load("[{adn_id:1,adn_name:'cfg',placement_id:'p1',adn_bid_type:4,price:5,bid_mode:1,floor_price:1},"
                + "{adn_id:2,adn_name:'cfg',placement_id:'p2',adn_bid_type:4,price:3},"
                + "{adn_id:3,adn_name:'cfg',placement_id:'p3',adn_bid_type:4,price:4},"
                + "{adn_id:4,adn_name:'unknown',adn_bid_type:4,price:9}]");
        assertEquals(1, answers.size());
        AdnProduct winner = ((AdnAdapter) answers.get(0)).getAdProduct();
        assertEquals("p1", winner.getPlacementId());
        assertEquals(5, winner.getPrice(), 0);
        assertEquals(4, ((FetchPriceInfo) winner.get(AdnProduct.KEY_REDISTRIBUTED_PRICE)).getPrice(), 0);
    }

    @Test
    public void withoutAnAdTheLastNetworkErrorIsAnswered() throws Exception {
        load("[{adn_id:1,adn_name:'cfg',placement_id:'none',adn_bid_type:4,price:5}]");
        assertEquals(1, answers.size());
        assertTrue(((AdError) answers.get(0)).getErrorMessage().startsWith("no fill adn:cfg/none"));
        answers.clear();
        load("[]");
        assertNotNull(answers.get(0));
    }

    @Test
    public void theSlotConfigFromTheConfigServerPicksTheSspAd() throws Exception {
        AdServer ads = AdServer.start();
        MediationServer mediation = MediationServer.start();
        try {
            QyClient.init(RuntimeEnvironment.getApplication(), ads.url());
            AdEngine engine = AdEngine.create(RuntimeEnvironment.getApplication(), "media", mediation.configUrl());
            for (int i = 1; i <= 2; i++) {
                new AdTask(engine, "banner", new AdTask.RequestInfo(), null).load(record);
                int count = i;
                BaseAdnAdapterTest.waitFor(() -> answers.size() == count);
            }
            // Of the fixed 2, the price server's 3.5 and a fixed 9 without an ad, the 3.5 wins.
            AdnProduct winner = ((AdnAdapter) answers.get(1)).getAdProduct();
            assertEquals("banner_download", winner.getPlacementId());
            assertEquals(3.5, winner.getPrice(), 0);
            assertTrue(winner.getSdkDetail() instanceof IQyBanner);
            // The second request used the stored config.
            assertEquals(1, mediation.configRequests());
        } finally {
            ads.stop();
            mediation.stop();
        }
    }
}
