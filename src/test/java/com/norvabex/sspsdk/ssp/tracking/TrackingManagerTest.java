/*
 * A single Robolectric test requests a banner for the tracking_kinds slot directly through
 * AdRequest and checks tracking pings and load statistics against a local ad server. When the
 * response arrives, three tracking urls are sent, one of them the impression for ad 701. Reporting
 * a click through AdEventReporter sends seven more, including one qxt and one adx url. Stats are
 * flushed on each poll until every kind in KINDS has been posted. The server is stopped in finally
 * because this class has no teardown method.
 */
package com.norvabex.sspsdk.ssp.tracking;

import static com.norvabex.sspsdk.VideoTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyClient;
import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.constant.AdType;
import com.norvabex.sspsdk.ssp.model.AdResponse;
import com.norvabex.sspsdk.ssp.provider.AdProviderCallback;
import com.norvabex.sspsdk.ssp.provider.AdRequest;

import host.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class TrackingManagerTest {
    /**
     * Every stats kind the test waits for, each matched as the substring "kind":"<name>" within
     * the joined /stats bodies.
     */
    private static final String[] KINDS = {"TRACKING_SUCCESS", "TRACKING_HTTP_ERROR", "TRACKING_TIMEOUT",
            "QXT_TRACKING_SUCCESS", "QXT_TRACKING_HTTP_ERROR", "QXT_TRACKING_TIMEOUT", "ST_SEND_REWARD_STATE",
            "ADX_TRACKING_SUCCESS", "ADX_TRACKING_HTTP_ERROR", "ADX_TRACKING_TIMEOUT"};

    @Test
    public void sendsImpressionAndEventUrlsAndRecordsEachOutcomePerKind() throws Exception {
        final AdServer server = AdServer.start();
        try {
            // The application from RuntimeEnvironment serves as context, since no activity is
            // involved.
            QyClient.init(RuntimeEnvironment.getApplication(), server.url());
            final AdResponse[] response = new AdResponse[1];
            AdRequest.instance().adType(AdType.BANNER).setSlot(new QyAdSlot.Builder().codeId("tracking_kinds").build())
                    .setCallback(new AdProviderCallback() {
                        @Override
                        public void onSuccess(@NonNull AdResponse adResponse) {
                            response[0] = adResponse;
                        }

                        @Override
                        public void onError(int code, @NonNull String message) {
                        }
                    }).build().execute();
            // a response whose impression type is not 1 sends its ads' impression cupid urls at once
            waitFor(() -> response[0] != null && server.hits("/track/").size() == 3);
            // Of the three pings, exactly one is the impression for ad 701.
            assertEquals(1, server.hits("/track/impression?ad=701").size());

            // Reports a click for the first ad; the total rises from 3 to 10, so the click
            // accounts for seven pings.
            AdEventReporter.report(response[0].getAds().get(0), AdEvent.AD_EVENT_CLICK, null);
            waitFor(() -> server.hits("/track/").size() == 10);
            assertEquals(1, server.hits("/track/qxt?ad=701").size());
            assertEquals(1, server.hits("/track/adx?ad=701").size());

            waitFor(() -> {
                // Flushing inside the poll makes stats recorded after an earlier flush reach the
                // server before the next check.
                LoadStatsReporter.getInstance().flush();
                String stats = String.join("\n", server.hits("/stats"));
                for (String kind : KINDS) {
                    if (!stats.contains("\"kind\":\"" + kind + "\"")) {
                        return false;
                    }
                }
                return true;
            });
            // At least one stats body must also carry the fragment s:1;tt:1.
            assertTrue(String.join("\n", server.hits("/stats")).contains("s:1;tt:1"));
        } finally {
            server.stop();
        }
    }
}
