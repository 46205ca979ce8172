/*
 * Exercises the game bridge's ad calls on JSFunction. Each test passes the game's JSON, drives the
 * main looper and time with idle, advance and waitFor, then checks the views placed in the game
 * host, the screens and dialogs opened, the answers captured in calls, and the reward requests the
 * API server saw. openRewardedVideo brings up a playing rewarded video for the two rewarded tests.
 * The last test stops the mediation server to check each call's error answer.
 */
package org.cocos2dx.javascript.bridge;

import static com.norvabex.sspsdk.VideoTests.advance;
import static com.norvabex.sspsdk.VideoTests.fakeVideos;
import static com.norvabex.sspsdk.VideoTests.surfaceReady;
import static com.norvabex.sspsdk.VideoTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvabex.sspsdk.component.player.PlayerView;
import com.norvabex.sspsdk.ssp.trueview.TrueViewActivity;
import com.norvabex.sspsdk.ssp.view.RollAdView;
import com.sm.bpdzz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The ad calls, through AdSdkManager, the mediation engine and its SSP adapter, from the stand-in servers. */
public class JSFunctionAdsTest extends BridgeTestBase {
    @Test
    public void bannerAndAdImageArePlacedAndRemoved() throws Exception {
        JSFunction.showBanner("{\"posName\":\"home_banner\"}");
        JSFunction.showAdImage("{\"left\":40,\"top\":200,\"right\":680,\"bottom\":560,\"posName\":\"home_image\"}");
        FrameLayout banner = activity.findViewById(R.id.banner_container);
        FrameLayout image = activity.findViewById(R.id.ad_image_container);
        waitFor(() -> banner.getChildCount() == 1 && image.getChildCount() == 1);
        assertTrue(banner.findViewById(R.id.qy_banner_core) != null);
        assertTrue(image.getChildAt(0) instanceof RollAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
        // The image rectangle from 40,200 to 680,560 becomes a 640 by 360 box placed at margins 40
        // and 200.
        assertEquals(Arrays.asList(640, 360, 40, 200), Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));

        JSFunction.hideBanner();
        JSFunction.hideAdImage();
        idle(100);
        assertEquals(Arrays.asList(View.GONE, 0, View.GONE, 0),
                Arrays.asList(banner.getVisibility(), banner.getChildCount(), image.getVisibility(), image.getChildCount()));

        // The banner's own close (its icon, then the close popup) removes it too.
        JSFunction.showBanner("{\"posName\":\"home_banner\"}");
        waitFor(() -> banner.getChildCount() == 1);
        banner.findViewById(R.id.qy_banner_close_icon).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        waitFor(() -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void rewardedVideoReportsTheRewardAtItsTimeThenAnswersTheGameWithTheTime() throws Exception {
        TrueViewActivity screen = openRewardedVideo();
        // Advancing 15500 stays short of the 20000 given to fakeVideos; the answer's time must
        // then be at least 15.
        advance(15500);
        waitFor(() -> payload("showVideoAdCallback") != null);
        // The time is the seconds since the ad showed, reported as the play time.
        JSONObject answer = JSON.parseObject(payload("showVideoAdCallback"));
        assertEquals("success", answer.getString("result"));
        assertTrue(answer.getIntValue("time") >= 15);
        // Exactly one reward request carries a num equal to the time the game was told.
        assertEquals(1, hits("POST /api/reward", "\"num\":" + answer.getIntValue("time")));
        // Another 5000 brings the total to 20500, past the 20000 given to fakeVideos, after which
        // the close image must show.
        advance(5000);
        waitFor(() -> screen.findViewById(R.id.qy_trueview_close_img).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.qy_trueview_close_img).performClick();
        idle(100);
        // Closing the screen sends the game nothing further: the single answer above is still the
        // only call.
        assertEquals(1, calls.size());
    }

    @Test
    public void rewardedVideoLeftBeforeItsRewardAnswersError() throws Exception {
        TrueViewActivity screen = openRewardedVideo();
        // Back opens a dialog, and the view carrying that text is clicked to leave before the
        // reward.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ArrayList<View> leave = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(leave, "放弃奖励", View.FIND_VIEWS_WITH_TEXT);
        leave.get(0).performClick();
        waitFor(() -> payload("showVideoAdCallback") != null);
        assertEquals("error", result(payload("showVideoAdCallback")));
        // Leaving early sends no reward request at all.
        assertEquals(0, hits("POST /api/reward", ""));
    }

    /** The game asks for a rewarded video; the screen it opens, its video playing. */
    private TrueViewActivity openRewardedVideo() throws Exception {
        fakeVideos(20000);
        JSFunction.showVideoAD("{\"posName\":\"wallet_bonus_double\"}");
        idle(600);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The screen is only a pending intent, so it is built by hand from that intent, given
        // window focus, and then has its player surface marked ready.
        TrueViewActivity screen = Robolectric.buildActivity(TrueViewActivity.class, nextStarted()).setup().windowFocusChanged(true).get();
        surfaceReady((PlayerView) screen.findViewById(R.id.qy_trueview_player));
        // A visible countdown button is taken as the video having begun.
        waitFor(() -> screen.findViewById(R.id.qy_count_down_btn).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void fullScreenAdsGiveTheGameTheirCloseAnswers() throws Exception {
        JSFunction.showScreenAds("{\"posName\":\"home_screen\"}");
        waitFor(() -> calls.size() == 1);
        // The success answer comes when the screen ad shows, before any close.
        assertEquals("success", result(payload("screenAdsCallBack")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.qy_full_screen_ad_close_icon).performClick();
        waitFor(() -> calls.size() == 2);
        // The close icon produces a second call that carries screen_close.
        assertTrue(calls.get(1).contains("screen_close"));

        // The video one answers its close once the video has played.
        fakeVideos(10000);
        JSFunction.showFullScreenAds("{\"posName\":\"wallet_full\"}");
        idle(600);
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        surfaceReady((PlayerView) ShadowDialog.getLatestDialog().findViewById(R.id.qy_full_screen_main_creative));
        // The advance matches the 10000 given to fakeVideos, after which the third call must be
        // full_screen_close.
        advance(10000);
        waitFor(() -> calls.size() == 3);
        assertEquals("full_screen_close", result(payload("fullScreenAdsCallBack")));
    }

    @Test
    public void withoutAnAdEachCallAnswersItsErrorOnce() throws Exception {
        // With the mediation server down, every call below must answer error.
        mediation.stop();
        JSFunction.showScreenAds("{}");
        assertEquals("error", result(answer("screenAdsCallBack")));
        JSFunction.showFullScreenAds("{\"posName\":\"wallet_full\"}");
        JSFunction.showFullScreenAds("{\"posName\":\"wallet_full\"}");
        idle(400);
        // Two requests for the same position: after idle(400) neither has answered yet, and the
        // count below shows only one answer came.
        assertNull(payload("fullScreenAdsCallBack"));
        assertEquals("error", result(answer("fullScreenAdsCallBack")));
        // Video ads are enabled, so only the game's toast shows.
        JSFunction.showVideoAD("{\"posName\":\"wallet_bonus_double\"}");
        JSFunction.showVideoAD("{\"posName\":\"wallet_bonus_double\",\"toastObject\":{\"content\":\"看视频领金币\",\"styles\":[]}}");
        assertEquals("error", result(answer("showVideoAdCallback")));
        // Three calls in all, one per ad kind, so each repeated request was answered only once.
        assertEquals(3, calls.size());
        assertEquals(1, shadowOf(app).getShownToasts().size());
    }
}
