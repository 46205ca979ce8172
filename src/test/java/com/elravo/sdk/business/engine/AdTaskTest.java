package com.elravo.sdk.business.engine;

import static com.norvabex.sspsdk.VideoTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.IAdn;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.fetchad.AdLoadCallback;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyClient;

import host.AdServer;
import host.MediationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdTaskTest {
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
                waitFor(() -> answers.size() == count);
            }
            // Of the fixed 2, the price server's 3.5 and a fixed 9 without an ad, the 3.5 wins.
            AdnProduct winner = ((AdnAdapter) answers.get(1)).getAdProduct();
            assertEquals("banner_download", winner.getPlacementId());
            assertEquals(3.5, winner.getPrice(), 0);
            assertTrue(winner.getSdkDetail() instanceof IQyBanner);
        } finally {
            ads.stop();
            mediation.stop();
        }
    }
}
