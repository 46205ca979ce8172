/*
 * Starts two AdEngines one after the other on the same application and expects each to load an ad
 * for banner_image through a new AdTask. QyClient points at a local ad server and the engines at a
 * local mediation server. Both servers are stopped in the finally block even when an assertion
 * fails.
 */
package com.elravo.sdk.business.engine;

import static com.elravo.sdk.service.NoahConfigModelTest.flushWorker;
import static com.norvabex.sspsdk.VideoTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.IAdn;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.fetchad.AdLoadCallback;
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
public class AdEngineTest {
    @Test
    public void theEnginesOfTwoStartsBothLoadAnAppSlotsAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdServer ads = AdServer.start();
        MediationServer mediation = MediationServer.start();
        try {
            QyClient.init(app, ads.url());
            // The second pass runs on the same application, so it meets whatever files the first
            // engine left in its storage.
            for (int start = 1; start <= 2; start++) {
                List<Object> answers = new CopyOnWriteArrayList<>();
                new AdTask(AdEngine.create(app, "media", mediation.configUrl()), "banner_image", new AdTask.RequestInfo(), null)
                        .load(new AdLoadCallback() {
                            @Override
                            public void onAdLoaded(AdTask task, List<AdnAdapter> adAdapters) {
                                answers.addAll(adAdapters);
                            }

                            @Override
                            public void onAdLoadFailed(AdTask task, @Nullable IAdn adn, @Nullable AdError error) {
                                // The error object itself is stored, so when a load fails the
                                // assertion message prints it.
                                answers.add(error);
                            }
                        });
                waitFor(() -> !answers.isEmpty());
                // The message names the pass, so a failure shows whether the first or the second
                // start broke.
                assertTrue("start " + start + ": " + answers.get(0), answers.get(0) instanceof AdnAdapter);
                // The start's background work (a config migration) ends before the next start.
                flushWorker();
            }
        } finally {
            ads.stop();
            mediation.stop();
        }
    }
}
