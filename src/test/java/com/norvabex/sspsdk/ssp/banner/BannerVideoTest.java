/*
 * Robolectric tests for banner ads. The first test loads the banner_video slot twice against a
 * local ad server, once muted and once with sound, and attaches each banner's view. It then drives
 * the faked media players through simulated time and checks volume, tracking hits and listener
 * callbacks. The second test builds a union banner around a native ad proxy and expects no banner
 * view. The play helper runs the load, listen, attach and surface steps in that order and writes
 * to the shared events list and renders counter, so its effects add up across one test.
 */
package com.norvabex.sspsdk.ssp.banner;

import static com.norvabex.sspsdk.VideoTests.advance;
import static com.norvabex.sspsdk.VideoTests.fakeVideos;
import static com.norvabex.sspsdk.VideoTests.surfaceReady;
import static com.norvabex.sspsdk.VideoTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyClient;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.player.PlayerView;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.unionsdk.QiNativeAd;

import host.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerVideoTest {
    /**
     * Callbacks from every banner played in a test, in arrival order, so the final assertion sees
     * how two ads interleave.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Counts onRenderSuccess calls across every banner played in a test.
     */
    private int renders;
    private AdServer server;
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // Pointing the client at the local server makes ad loads and tracking pings land where
        // server.hits can count them.
        QyClient.init(activity, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playsMutedOrWithSoundPerSlotAndTracksStartProgressAndComplete() throws Exception {
        // Each fake clip lasts 15000 ms, and the volume checks below read index 0 as the first
        // (muted) play and index 1 as the second.
        List<MediaPlayer> players = fakeVideos(15000);
        play(true);
        play(false);
        // A left volume of 0 for the muted slot and 1 for the other shows that the slot's mute
        // flag reaches each player.
        assertEquals(0f, shadowOf(players.get(0)).getLeftVolume(), 0f);
        assertEquals(1f, shadowOf(players.get(1)).getLeftVolume(), 0f);
        assertEquals(2, server.hits("/track/start?ad=103").size());

        // The steps reach 8000, 12000 and then 15000 ms of the 15000 ms clip, and each wait
        // expects two hits per ping because both banners play.
        advance(8000);
        waitFor(() -> server.hits("/track/q1?ad=103").size() == 2 && server.hits("/track/mid?ad=103").size() == 2);
        advance(4000);
        waitFor(() -> server.hits("/track/q3?ad=103").size() == 2);
        advance(3000);
        waitFor(() -> server.hits("/track/complete?ad=103").size() == 2);
        // Both starts come before both completes because play starts each banner before any time
        // is advanced.
        assertEquals(Arrays.asList("start", "start", "complete", "complete"), events);
        assertEquals(2, renders);
    }

    @Test
    public void unionBannerWithoutACreativeUrlHasNoView() throws Exception {
        // The dynamic proxy answers every call with null, so the native ad supplies no creative.
        QiNativeAd nativeAd = (QiNativeAd) Proxy.newProxyInstance(QiNativeAd.class.getClassLoader(),
                new Class<?>[]{QiNativeAd.class}, (proxy, method, args) -> null);
        // Ad data with only an id and the union flag, and no creative url.
        AdData ad = new AdData(new JSONObject("{\"adId\":105,\"union\":true}"));
        assertNull(new UnionNativeBannerAd(activity, ad, nativeAd, new QyAdSlot.Builder().build()).getBannerView());
    }

    private void play(boolean mute) throws Exception {
        // A one-element array lets the anonymous listener hand the loaded banner back, because it
        // can only capture effectively final locals.
        IQyBanner[] banner = new IQyBanner[1];
        QyClient.createAdNative(activity).loadBannerAd(new QyAdSlot.Builder().codeId("banner_video").mute(mute).build(),
                new IQYNative.BannerAdListener() {
                    @Override
                    public void onBannerAdLoad(IQyBanner ad) {
                        banner[0] = ad;
                    }

                    @Override
                    public void onError(int code, @NonNull String message) {
                        // This slot must load, so any error is raised with its code and message.
                        throw new AssertionError(code + " " + message);
                    }
                });
        waitFor(() -> banner[0] != null);
        // The listener is set before the view is attached and its surface made ready, so the start
        // callback is recorded.
        banner[0].setBannerInteractionListener(new IQyBanner.IAdInteractionListener() {
            @Override
            public void onAdStart() {
                events.add("start");
            }

            @Override
            public void onAdComplete() {
                events.add("complete");
            }

            @Override
            public void onRenderSuccess() {
                renders++;
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdStop() {
            }

            @Override
            public void onAdPlayError() {
            }
        });
        root.addView(banner[0].getBannerView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 400));
        // The expected count once this banner starts; on the second call events already holds one
        // start, so started is 2, and the server must hold 2 start pings for ad 103.
        int started = events.size() + 1;
        // Readying the surface of the qy_banner_core PlayerView comes before the wait, which
        // expects the start only after it.
        surfaceReady((PlayerView) banner[0].getBannerView().findViewById(R.id.qy_banner_core));
        waitFor(() -> events.size() == started && server.hits("/track/start?ad=103").size() == started);
    }
}
