/*
 * Robolectric tests for full-screen ads loaded from a local ad server and shown in a dialog. The
 * image slot is checked for its creative, badge, title and button texts, for a click that opens
 * the landing url and pings the server, and for a close that dismisses the dialog. The video slot
 * is checked for a muted start, the volume toggle, a download through the DownloadButton and
 * completion of a faked 10000 ms clip. load goes through NativeAdLoaderTest.load, and show
 * attaches a listener that writes to the shared events list, shows the ad and returns the newest
 * dialog.
 */
package com.norvabex.sspsdk.ssp.fullscreen;

import static com.norvabex.sspsdk.VideoTests.advance;
import static com.norvabex.sspsdk.VideoTests.fakeVideos;
import static com.norvabex.sspsdk.VideoTests.surfaceReady;
import static com.norvabex.sspsdk.VideoTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvabex.sspsdk.IQyFullScreenAd;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyClient;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButton;
import com.norvabex.sspsdk.component.player.PlayerView;
import com.norvabex.sspsdk.ssp.NativeAdLoaderTest;

import host.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {
    /**
     * Callbacks in order; an error is stored as "error <code>", so an unexpected error makes the
     * final list assertion fail.
     */
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        QyClient.init(activity, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void imageAdShowsWithItsControlsOpensTheLandingPageAndCloses() throws Exception {
        Dialog dialog = show("fullscreen_image");
        assertNotNull(((ImageView) dialog.findViewById(R.id.qy_full_screen_main_creative)).getDrawable());
        // The badge, title and button texts must match exactly what the image ad renders.
        assertEquals("广告", ((TextView) dialog.findViewById(R.id.qy_full_screen_ad_badge)).getText().toString());
        assertEquals("Stand-in interstitial", ((TextView) dialog.findViewById(R.id.qy_full_screen_ad_title)).getText().toString());
        assertEquals("查看详情", ((TextView) dialog.findViewById(R.id.qy_full_screen_ad_button)).getText().toString());
        // The volume control stays hidden for an image creative.
        assertEquals(View.GONE, dialog.findViewById(R.id.qy_full_screen_ad_video_volume).getVisibility());

        dialog.findViewById(R.id.qy_full_screen_main_creative).performClick();
        // Robolectric records started activities instead of launching them; the next one is the
        // landing intent, whose data must be the server's landing url for ad 501.
        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(server.url() + "/landing/501", landing.getDataString());
        // The click ping is polled for because it reaches the server after performClick returns.
        waitFor(() -> !server.hits("/track/click?ad=501").isEmpty());

        dialog.findViewById(R.id.qy_full_screen_ad_close_icon).performClick();
        waitFor(() -> events.contains("close"));
        // Tapping the close icon both dismisses the dialog and fires onAdClose.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("show", "click", "close"), events);
    }

    @Test
    public void videoAdPlaysMutedTogglesSoundStartsTheDownloadAndCompletes() throws Exception {
        // A single fake clip of 10000 ms; index 0 is this ad's player.
        List<MediaPlayer> players = fakeVideos(10000);
        Dialog dialog = show("fullscreen_video");
        // For the video slot the main creative is a PlayerView, and readying its surface lets
        // playback begin.
        surfaceReady((PlayerView) dialog.findViewById(R.id.qy_full_screen_main_creative));
        View volume = dialog.findViewById(R.id.qy_full_screen_ad_video_volume);
        // The volume control turns visible only later, so the volume checks wait for it.
        waitFor(() -> volume.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.qy_full_screen_ad_title).getVisibility());
        // The player starts at volume 0 even though the slot sets no mute flag, and one click on
        // the toggle raises it to 1.
        assertEquals(0f, shadowOf(players.get(0)).getLeftVolume(), 0f);
        volume.performClick();
        assertEquals(1f, shadowOf(players.get(0)).getLeftVolume(), 0f);

        DownloadButton button = dialog.findViewById(R.id.qy_full_screen_ad_button);
        // The ad button fetches the apk from the server and also reports a click, which is where
        // "click" in the events comes from.
        button.performClick();
        waitFor(() -> button.getState() == DownloadButton.STATUS_DOWNLOADED && !server.hits("/apk/standin.apk").isEmpty());

        // Advancing the full 10000 ms runs the clip to its end; the start ping is only required to
        // exist by then.
        advance(10000);
        waitFor(() -> events.contains("complete") && !server.hits("/track/complete?ad=502").isEmpty());
        assertFalse(server.hits("/track/start?ad=502").isEmpty());
        // No "close" is expected because the close icon is never clicked in this test.
        assertEquals(Arrays.asList("show", "click", "complete"), events);
    }

    private NativeAdLoaderTest.Result load(String slot) throws Exception {
        // NativeAdLoaderTest.load hands a result callback r to the loader and returns the Result
        // that holds the loaded ad.
        return NativeAdLoaderTest.load(r -> QyClient.createAdNative(activity).loadFullScreenAd(
                new QyAdSlot.Builder().codeId(slot).build(), r));
    }

    private Dialog show(String slot) throws Exception {
        IQyFullScreenAd ad = (IQyFullScreenAd) load(slot).ad;
        ad.setAdInteractionListener(new IQyFullScreenAd.AdInteractionListener() {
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
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        // The dialog is fetched only after onAdShow arrives, so getLatestDialog returns this ad's
        // dialog.
        ad.showAd(activity);
        waitFor(() -> events.contains("show"));
        return ShadowDialog.getLatestDialog();
    }
}
