package org.cocos2dx.javascript.bridge;

import static com.elravo.sdk.business.adn.BaseAdnAdapterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.android.base.helper.download.DownloadManagerTest;
import com.meltezo.adsdkgroup.AdSdkManager;
import com.meltezo.adsdkgroup.model.CAdData;
import com.norvabex.sspsdk.ssp.view.RollAdView;
import com.sm.bpdzz.R;
import com.sm.bpdzz.core.ad.config.reward.RewardReporter;

import org.junit.Test;

import kotlin.Unit;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ad calls, through AdSdkManager, the mediation engine and its SSP adapter, from the stand-in servers. */
public class JSFunctionAdsTest extends BridgeTestBase {
    @Test
    public void anAppAdLoadGoesThroughTheEngineAndTheSspAdapterToTheSspAd() throws Exception {
        List<Object> heard = new CopyOnWriteArrayList<>();
        for (String slot : Arrays.asList("banner_image", "no_such_slot")) {
            AdSdkManager.getInstance().load(activity, "banner", slot, "home", 0, 0, new AdSdkManager.AdListener() {
                @Override
                public void onLoaded(CAdData ad) {
                    heard.add(ad.getView().findViewById(R.id.qy_banner_core) != null ? "ssp banner" : ad);
                }

                @Override
                public void onClosed(boolean clicked) {
                }

                @Override
                public void onVideoComplete(int time) {
                }

                @Override
                public void onFailed(String message) {
                    heard.add(message);
                }
            });
        }
        waitFor(() -> heard.size() == 2);
        assertTrue(heard.contains("ssp banner"));
        assertTrue(heard.contains("no ad for slot no_such_slot"));
        assertEquals(2, mediation.configRequests());
        assertEquals(1, ads.hits("/ad?type=banner&slot=banner_image").size());
    }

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
    public void withoutAnAdEachCallAnswersItsErrorOnce() throws Exception {
        mediation.stop();
        JSFunction.showScreenAds("{}");
        assertEquals("error", result(answer("screenAdsCallBack")));
        JSFunction.showFullScreenAds("{\"posName\":\"wallet_full\"}");
        JSFunction.showFullScreenAds("{\"posName\":\"wallet_full\"}");
        idle(400);
        assertNull(payload("fullScreenAdsCallBack"));
        assertEquals("error", result(answer("fullScreenAdsCallBack")));
        // Video ads are enabled, so only the game's toast shows.
        JSFunction.showVideoAD("{\"posName\":\"wallet_bonus_double\"}");
        JSFunction.showVideoAD("{\"posName\":\"wallet_bonus_double\",\"toastObject\":{\"content\":\"看视频领金币\",\"styles\":[]}}");
        assertEquals("error", result(answer("showVideoAdCallback")));
        assertEquals(3, calls.size());
        assertEquals(1, shadowOf(app).getShownToasts().size());
    }

    @Test
    public void rewardReportAnswersTheServersRewardOrNull() throws Exception {
        List<Object> answers = new CopyOnWriteArrayList<>();
        Map<String, Object> watched = new HashMap<>();
        watched.put("posName", "wallet_bonus_double");
        watched.put("num", 30);
        for (Map<String, Object> report : Arrays.asList(watched, Collections.<String, Object>singletonMap("posName", "x"))) {
            RewardReporter.INSTANCE.report(report, reward -> {
                answers.add(reward == null ? "none" : reward);
                return Unit.INSTANCE;
            });
        }
        DownloadManagerTest.runUntil(() -> answers.size() == 2);
        assertEquals(300, ((JSONObject) answers.stream().filter(a -> a instanceof JSONObject).findFirst().get()).getIntValue("coin"));
        assertEquals(1, answers.stream().filter("none"::equals).count());
    }
}
