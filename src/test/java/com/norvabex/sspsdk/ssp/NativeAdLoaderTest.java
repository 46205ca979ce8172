/*
 * Loads each ad type through the IQYNative loader against a local ad server and checks what comes
 * back. The checks cover the ad object or view, the error code, the views a banner builds, and the
 * tracking and download requests the server records. setUp starts the server, builds an activity,
 * initializes QyClient with the server URL, then creates the loader. load hands a Result, which
 * listens for every ad type, to one loader call and polls with waitFor until an ad or an error
 * code arrives.
 */
package com.norvabex.sspsdk.ssp;

import static com.norvabex.sspsdk.VideoTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.IQyFullScreenAd;
import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.QyClient;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.ssp.view.RollAdView;

import host.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private AdServer server;
    private Activity activity;
    private IQYNative loader;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        QyClient.init(activity, server.url());
        loader = QyClient.createAdNative(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerShowsInTheSlotStyleAndReportsImpressionAndClick() throws Exception {
        IQyBanner banner = (IQyBanner) load(r -> loader.loadBannerAd(slot("banner_image", QyBannerStyle.QYBANNER_TITLEIN), r)).ad;
        List<String> events = new ArrayList<>();
        banner.setBannerInteractionListener(new Events(events));
        ViewGroup view = show(banner);
        // Impression tracking is a request of its own, so the wait covers the server hit as well
        // as the render and show callbacks.
        waitFor(() -> events.containsAll(Arrays.asList("render", "show")) && !server.hits("/track/impression?ad=101").isEmpty());
        // Cleared so that the later check sees only what the click adds.
        events.clear();
        assertEquals("image", banner.getRenderType());
        assertEquals("Stand-in banner", ((TextView) view.findViewById(R.id.qy_banner_title)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.qy_banner_core)).getDrawable());
        assertNotNull(view.findViewById(R.id.qy_ad_badge));

        view.performClick();
        // The landing page is expected to start on the click itself, with no waiting, as an
        // ACTION_VIEW intent for the server's landing URL; the click report is awaited separately.
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(server.url() + "/landing/101", landing.getDataString());
        waitFor(() -> !server.hits("/track/click?ad=101").isEmpty());
        assertEquals(Arrays.asList("click"), events);
    }

    @Test
    public void downloadBannerClickStartsTheApkDownload() throws Exception {
        IQyBanner banner = (IQyBanner) load(r -> loader.loadBannerAd(slot("banner_download", QyBannerStyle.QYBANNER_STRIP), r)).ad;
        TextView button = show(banner).findViewById(R.id.qy_banner_download_btn);
        assertEquals("立即下载", button.getText().toString());

        button.performClick();
        // The button label is expected to change from the download text to the install text once
        // the file is fetched, and the click must be reported as well.
        waitFor(() -> "立即安装".contentEquals(button.getText()) && !server.hits("/track/click?ad=102").isEmpty());
        assertEquals(1, server.hits("/apk/standin.apk").size());
        // The saved APK is expected to be 4096 bytes long.
        assertEquals(4096, new File(activity.getFilesDir(), "download/standin.apk").length());
    }

    @Test
    public void bannerErrorsGiveTheirCodes() throws Exception {
        assertEquals(5, (int) load(r -> loader.loadBannerAd(slot("no_such_slot", null), r)).error);
        assertEquals(12, (int) load(r -> loader.loadBannerAd(slot("banner_union", null), r)).error);
        assertEquals(6, (int) load(r -> loader.loadBannerAd(slot("", null), r)).error);
    }

    @Test
    public void splashRollAndNativeDeliverTheirViewOrAnErrorCode() throws Exception {
        assertTrue(load(r -> loader.loadSplashAd(slot("splash_1", null), r)).ad instanceof RollAdView);
        assertTrue(load(r -> loader.loadRollAd(slot("roll_1", null), r)).ad instanceof RollAdView);
        assertTrue(load(r -> loader.loadNativeAd(slot("native_1", null), r)).ad instanceof RollAdView);
        // Each load must hit its own typed endpoint exactly once.
        assertTrue(server.hits("/ad?type=splash&slot=splash_1").size() == 1
                && server.hits("/ad?type=roll&slot=roll_1").size() == 1
                && server.hits("/ad?type=native&slot=native_1").size() == 1);

        // Asking for a type the slot doesn't serve is expected to fail: a splash on a roll slot
        // gives 5, and a roll on a native slot gives 4.
        assertEquals(5, (int) load(r -> loader.loadSplashAd(slot("roll_1", null), r)).error);
        assertEquals(4, (int) load(r -> loader.loadRollAd(slot("native_1", null), r)).error);
    }

    @Test
    public void rewardWithNoAdAnswersError5OnTheMainThread() throws Exception {
        // A Boolean holder: null until onError runs, then whether the code was 5 and the call came
        // on the main looper.
        Boolean[] onMain = new Boolean[1];
        loader.loadRewardVideoAd(slot("no_such_slot", null), new IQYNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(IQyRewardVideoAd ad) {
            }

            @Override
            public void onError(int code, @NonNull String message) {
                onMain[0] = code == 5 && Looper.myLooper() == Looper.getMainLooper();
            }
        });
        waitFor(() -> onMain[0] != null);
        assertTrue(onMain[0]);
    }

    /**
     * Builds a slot with the code id and adds the banner style only when one is given.
     */
    private static QyAdSlot slot(String codeId, QyBannerStyle style) {
        QyAdSlot.Builder builder = new QyAdSlot.Builder().codeId(codeId);
        return style != null ? builder.bannerStyle(style).build() : builder.build();
    }

    /**
     * Shows the banner view full width and 400 px high in a fresh content root. It then idles the
     * main looper so posted work runs before the view is returned.
     */
    private ViewGroup show(IQyBanner banner) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(banner.getBannerView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 400));
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) banner.getBannerView();
    }

    /** Runs a load with a listener of every ad type and waits for its answer. */
    public static Result load(Consumer<Result> call) throws Exception {
        Result result = new Result();
        call.accept(result);
        waitFor(() -> result.ad != null || result.error != null);
        return result;
    }

    /** Every load listener: the ad or view it delivers, or the error code. */
    public static final class Result implements IQYNative.BannerAdListener, IQYNative.SplashAdListener,
            IQYNative.RollAdListener, IQYNative.QYNativeAdListener, IQYNative.FullScreenAdListener,
            IQYNative.RewardVideoAdListener {
        /**
         * Volatile, so a write from a callback thread is seen by the polling loop.
         */
        public volatile Object ad;
        public volatile Integer error;

        @Override
        public void onFullScreenAdLoad(IQyFullScreenAd fullScreenAd) {
            ad = fullScreenAd;
        }

        @Override
        public void onRewardVideoAdLoad(IQyRewardVideoAd rewardVideoAd) {
            ad = rewardVideoAd;
        }

        @Override
        public void onBannerAdLoad(IQyBanner banner) {
            ad = banner;
        }

        @Override
        public void onSplashAdLoad(View splashView) {
            ad = splashView;
        }

        @Override
        public void onRollAdLoad(RollAdView rollAd) {
            ad = rollAd;
        }

        @Override
        public void onNativeAdLoad(View expressView) {
            ad = expressView;
        }

        @Override
        public void onError(int code, @NonNull String message) {
            error = code;
        }
    }

    /**
     * Records the render, show, click and close callbacks by name into the given list; the
     * playback callbacks are ignored.
     */
    private static final class Events implements IQyBanner.IAdInteractionListener {
        private final List<String> events;

        Events(List<String> events) {
            this.events = events;
        }

        @Override
        public void onRenderSuccess() {
            events.add("render");
        }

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
        public void onAdStart() {
        }

        @Override
        public void onAdStop() {
        }

        @Override
        public void onAdComplete() {
        }

        @Override
        public void onAdPlayError() {
        }
    }
}
