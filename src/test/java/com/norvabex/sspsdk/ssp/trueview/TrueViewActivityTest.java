/*
 * Robolectric tests for the reward video screen and its PlayerView. The first test loads the
 * reward_video slot, lets showRewardVideoAd start TrueViewActivity, builds that activity from the
 * recorded intent and drives a faked 20000 ms clip. It checks the countdown text, the reward at
 * its time, the end card after completion, a download from the card button and the close. The
 * second binds a PlayerView directly to a 2000 ms ad over a 1000 ms clip, restarts it once
 * prepared, and expects it to stop without ending. Recorder writes every callback into the shared
 * events list.
 */
package com.norvabex.sspsdk.ssp.trueview;

import static com.norvabex.sspsdk.VideoTests.advance;
import static com.norvabex.sspsdk.VideoTests.fakeVideos;
import static com.norvabex.sspsdk.VideoTests.surfaceReady;
import static com.norvabex.sspsdk.VideoTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyClient;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButton;
import com.norvabex.sspsdk.component.player.PlayerOverlayView;
import com.norvabex.sspsdk.component.player.PlayerView;
import com.norvabex.sspsdk.ssp.NativeAdLoaderTest;
import com.norvabex.sspsdk.ssp.model.AdData;

import host.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrueViewActivityTest {
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        QyClient.init(host, server.url());
        // Each test starts with a 20000 ms fake clip, and the second test swaps in a shorter one.
        fakeVideos(20000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void countsDownRewardsAtTheRewardTimeThenShowsTheEndCard() throws Exception {
        TrueViewActivity screen = show("reward_video");
        TextView countDown = screen.findViewById(R.id.qy_count_down_btn);
        // The steps total 3200, 15500 and 20500 ms, which puts the first check before the reward,
        // the second past it, and the third past the 20000 ms clip end.
        advance(3200);
        waitFor(() -> countDown.getText().toString().startsWith("11s后可领取奖励"));
        // Only "show" so far, because the reward is not yet due.
        assertEquals(Arrays.asList("show"), events);

        advance(12300);
        waitFor(() -> events.contains("reward"));
        assertEquals(Arrays.asList("show", "reward"), events);
        assertTrue(countDown.getText().toString().startsWith("已获得奖励"));

        advance(5000);
        waitFor(() -> events.contains("complete"));
        // After completion the player is hidden and the end card's cover and close image are
        // shown.
        assertEquals(View.GONE, screen.findViewById(R.id.qy_trueview_player).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.qy_trueview_cover_img).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.qy_trueview_close_img).getVisibility());
        waitFor(() -> !server.hits("/track/complete?ad=601").isEmpty());
        assertFalse(server.hits("/track/start?ad=601").isEmpty());

        DownloadButton button = screen.findViewById(R.id.qy_card_download_btn);
        button.performClick();
        // The card button downloads the apk and reports a click, so "click" comes after
        // "complete".
        waitFor(() -> button.getState() == DownloadButton.STATUS_DOWNLOADED && !server.hits("/apk/standin.apk").isEmpty());
        screen.findViewById(R.id.qy_trueview_close_img).performClick();
        assertEquals(Arrays.asList("show", "reward", "complete", "click", "close"), events);
        // Closing finishes the activity as well as firing onAdClose.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playerStopsWhenTheCountdownAfterTheVideoReachesTheAdDuration() throws Exception {
        fakeVideos(1000);
        PlayerView player = new PlayerView(host);
        // The overlay calls restart as soon as the player reports STATE_PREPARED, so playback runs
        // again over the 1000 ms clip bound to a 2000 ms ad.
        player.setOverlayView(new PlayerOverlayView(host) {
            @Override
            public void onStateChanged(int state) {
                if (state == STATE_PREPARED) {
                    player.restart();
                }
            }
        });
        player.bind(new AdData(new JSONObject("{\"adId\":1,\"renderType\":\"video\",\"duration\":2000,"
                + "\"videoUrl\":\"http://localhost/clip.mp4\"}")), 0, Integer.MAX_VALUE);
        surfaceReady(player);
        // After 1000 ms, one clip length, the player must end up stopped but not in the ended
        // state.
        advance(1000);
        waitFor(player::isStopped);
        assertFalse(player.isEnded());
    }

    private NativeAdLoaderTest.Result load(String slot) throws Exception {
        return NativeAdLoaderTest.load(r -> QyClient.createAdNative(host).loadRewardVideoAd(
                new QyAdSlot.Builder().codeId(slot).build(), r));
    }

    private TrueViewActivity show(String slot) throws Exception {
        IQyRewardVideoAd ad = (IQyRewardVideoAd) load(slot).ad;
        ad.setRewardVideoAdInteractionListener(new Recorder());
        assertTrue(ad.showRewardVideoAd(host));
        // Robolectric only records the intent from showRewardVideoAd, so the test builds
        // TrueViewActivity from it and gives the window focus itself.
        TrueViewActivity screen = Robolectric.buildActivity(TrueViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        surfaceReady((PlayerView) screen.findViewById(R.id.qy_trueview_player));
        View countDown = screen.findViewById(R.id.qy_count_down_btn);
        // show returns only after the countdown becomes visible, which happens once playback is
        // running.
        waitFor(() -> countDown.getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * Stores each callback by name; errors carry their code, so an unexpected one breaks the list
     * assertions.
     */
    private final class Recorder implements IQyRewardVideoAd.IAdInteractionListener {
        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onVideoComplete() {
            events.add("complete");
        }

        @Override
        public void onVideoError(int code, String message) {
            events.add("error " + code);
        }

        @Override
        public void onRewardVerify(Map<String, Object> verifyInfo) {
            events.add("reward");
        }
    }
}
