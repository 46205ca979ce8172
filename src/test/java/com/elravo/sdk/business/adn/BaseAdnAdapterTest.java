/*
 * Drives BaseAdnAdapter through SspAdnAdapter against a local ad server and mediation server,
 * which setUp starts and tearDown stops for each test. Each test calls load, which refreshes the
 * banner slot config, builds an adapter from a merged mediation entry, and runs the price round
 * before loading. Results reach answers through the shared loadCallback, and waitFor polls answers
 * while it advances the main looper.
 */
package com.elravo.sdk.business.adn;

import static com.norvabex.sspsdk.VideoTests.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.adn.ssp.SspAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.AdLoadCallback;
import com.elravo.sdk.constant.ClickType;
import com.elravo.sdk.dao.AdEventDao;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyClient;

import host.AdServer;
import host.MediationServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** BaseAdnAdapter's jobs through the SSP adapter, on the ad server and mediation server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdnAdapterTest {
    private AdServer ads;
    private MediationServer mediation;
    private AdEngine engine;
    /** What the load callback heard: the loaded ad, or "failed". */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    /**
     * One callback serves every load in a test. Each firing appends, so the entry count shows how
     * often it was called, and a successful load adds all of its adapters.
     */
    private final AdLoadCallback loadCallback = new AdLoadCallback() {
        @Override
        public void onAdLoaded(AdTask task, List<AdnAdapter> adAdapters) {
            answers.addAll(adAdapters);
        }

        @Override
        public void onAdLoadFailed(AdTask task, @Nullable IAdn failed, @Nullable AdError error) {
            answers.add("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Both servers start before QyClient and the engine are set up, since each of those takes
        // a server URL.
        ads = AdServer.start();
        mediation = MediationServer.start();
        QyClient.init(RuntimeEnvironment.getApplication(), ads.url());
        engine = AdEngine.create(RuntimeEnvironment.getApplication(), "media", mediation.configUrl());
    }

    @After
    public void tearDown() {
        ads.stop();
        mediation.stop();
    }

    @Test
    public void thePriceComesFromTheConfigThePriceServerOrTheAdBodyAndCacheItemsCarryIt() throws Exception {
        // The ad body's price 4 with the factor 0.5; the ad is loaded once, in the price round.
        assertPrice(2, 2, "{adn_id:1,adn_bid_type:3,price_factor:0.5}");
        // The servers are new for each test and this is its first load, so the hit count belongs
        // to that load alone.
        assertEquals(1, ads.hits("/ad?type=banner&slot=banner_image").size());
        // Bid type 4 takes the price straight from the mediation entry.
        assertPrice(2.5, 2.5, "{adn_id:1,adn_bid_type:4,price:2.5}");
        // Bid type 2 asks the price server, and network 2 is expected to get 3.5 back.
        assertPrice(3.5, 3.5, "{adn_id:2,adn_bid_type:2}");
        // The price server has none for network 5: the ad loads unpriced, its cache item takes the ad body's price.
        assertPrice(-1, 4, "{adn_id:5,adn_bid_type:2}");
    }

    /**
     * Loads with the given mediation entry and checks two prices: the loaded ad's own, and that of
     * the first cache item built from its SDK object.
     */
    private void assertPrice(double price, double cachedPrice, String mediation) throws Exception {
        answers.clear();
        BaseAdnAdapter adn = load(mediation);
        waitFor(() -> !answers.isEmpty());
        AdnAdapter ad = (AdnAdapter) answers.get(0);
        assertEquals(price, ad.getAdProduct().getPrice(), 0);
        assertEquals(cachedPrice, adn.buildCacheItems(ad.getAdProduct().getSdkDetail(), null).get(0).getPrice(), 0);
        // This is checked after the other asserts, so a second callback arriving in the meantime
        // still fails the test.
        assertEquals(1, answers.size());
    }

    @Test
    public void loadFailureAndLoadTimeoutReachTheCallbackOnce() throws Exception {
        // An unknown placement makes the ad request fail; status 0 is the value expected after
        // that failure.
        BaseAdnAdapter adn = load("{adn_id:1,adn_bid_type:4,price:2,placement_id:'no_such_slot'}");
        waitFor(() -> !answers.isEmpty());
        assertEquals(0, adn.getStatus());

        answers.clear();
        // The socket is bound with a backlog of 1 but never accepts. A request to it gets no
        // answer and does not fail until the socket is closed.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            QyClient.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + silent.getLocalPort());
            // While the request hangs, only load_timeout can end the load. After it fires, status
            // 2 is expected and the callback receives "failed".
            adn = load("{adn_id:1,adn_bid_type:4,price:2,load_timeout:200}");
            waitFor(() -> !answers.isEmpty());
            assertEquals(2, adn.getStatus());
        }
        // Closing the server ends the request: the late error is recorded, the callback is not called again.
        BaseAdnAdapter late = adn;
        // The lambda needs an effectively final variable, and adn was reassigned, hence the copy
        // in late.
        waitFor(() -> late.getStatus() == 3);
        // answers was cleared before the second load, so a single "failed" means the timeout
        // answered and the late error added nothing.
        assertEquals(Arrays.asList("failed"), answers);
    }

    @Test
    public void showAndClickRecordTheirEvents() throws Exception {
        load("{adn_id:1,adn_bid_type:4,price:2}");
        waitFor(() -> !answers.isEmpty());
        AdnAdapter ad = (AdnAdapter) answers.get(0);
        List<String> heard = new CopyOnWriteArrayList<>();
        ad.setInteractionListener(new AdnAdapter.InteractionListener() {
            @Override
            public void onAdShown(AdnAdapter ad) {
                heard.add("show");
            }

            @Override
            public void onAdClicked(AdnAdapter ad, @Nullable ClickType clickType) {
                heard.add("click");
            }

            @Override
            public void onAdClosed(AdnAdapter ad) {
            }

            @Override
            public void onAdEvent(AdnAdapter ad, int eventId, @Nullable Object extra) {
            }

            @Override
            public void onDownloadStatusChanged(AdnAdapter ad, int downloadStatus) {
            }
        });
        // An activity taken through its lifecycle gives the banner view a window to attach to; the
        // show event is awaited only after the view is added.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        IQyBanner banner = (IQyBanner) ad.getAdProduct().getSdkDetail();
        root.addView(banner.getBannerView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 400));
        waitFor(() -> heard.contains("show"));
        banner.getBannerView().performClick();
        waitFor(() -> heard.contains("click"));
        assertEquals(Arrays.asList("ad_send", "ad_show", "user_click"), events("banner"));
    }

    @Test
    public void anAdapterReportedReadyIsLoadedNotClicked() throws Exception {
        // The override calls onAdAdapterReady inside loadAd itself, so the callback runs before
        // loadAd returns and the asserts need no waiting.
        BaseAdnAdapter adn = new BaseAdnAdapter(new AdnInfo("ready", new JSONObject("{adn_name:'ready'}")),
                new AdTask(engine, "ready", new AdTask.RequestInfo(), null)) {
            @Override
            public boolean isReadyForShowImpl() {
                return true;
            }

            @Override
            public void loadAd(AdLoadCallback callback) {
                super.loadAd(callback);
                onAdAdapterReady(new AdnAdapter(createBaseAdnProduct()));
            }
        };
        adn.loadAd(loadCallback);
        assertEquals(adn.getAdAdapters(), answers);
        assertEquals(1, answers.size());
        // The slot "ready" must have no rows at all: reaching the ready state records neither a
        // click nor any other event.
        assertEquals(Arrays.asList(), events("ready"));
    }

    /**
     * Reads the event names logged for one slot_key, ordered by row id so the list follows write
     * order; try-with-resources closes the cursor.
     */
    private static List<String> events(String slot) {
        List<String> events = new ArrayList<>();
        try (Cursor cursor = AdEventDao.getInstance().getReadableDatabase().rawQuery(
                "SELECT event FROM ad_event WHERE slot_key = ? ORDER BY id", new String[]{slot})) {
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0));
            }
        }
        return events;
    }

    /** An SSP adapter for the "banner" slot (a banner_image placement unless given) runs its price round, then loads. */
    private BaseAdnAdapter load(String mediation) throws Exception {
        // A one-element array is used because a lambda can't assign a captured local; waitFor
        // polls it until the config refresh calls back.
        boolean[] fresh = new boolean[1];
        engine.updateSlotConfig("banner", () -> fresh[0] = true);
        waitFor(() -> fresh[0]);
        JSONObject json = new JSONObject("{adn_name:'ssp',placement_id:'banner_image'}");
        JSONObject given = new JSONObject(mediation);
        // The method reference makes the keys iterator usable in a for-each. Given keys overwrite
        // the defaults, so placement_id:'no_such_slot' replaces banner_image.
        for (String key : (Iterable<String>) given::keys) {
            json.put(key, given.get(key));
        }
        BaseAdnAdapter adn = new SspAdnAdapter(new AdnInfo("banner", json), new AdTask(engine, "banner", new AdTask.RequestInfo(), null));
        // loadAd runs only inside fetchPrice's callback, so the price round always finishes first;
        // the priced argument is not read.
        adn.fetchPrice(priced -> adn.loadAd(loadCallback));
        return adn;
    }
}
