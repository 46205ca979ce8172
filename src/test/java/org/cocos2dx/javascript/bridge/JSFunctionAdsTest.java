package org.cocos2dx.javascript.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.android.base.helper.download.DownloadManagerTest;
import com.sm.bpdzz.R;
import com.sm.bpdzz.core.ad.config.reward.RewardReporter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import kotlin.Unit;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ad calls: with no ad source joined yet, each ad ends in its error callback. */
public class JSFunctionAdsTest extends BridgeTestBase {
    @Test
    public void bannerAndAdImageContainersArePlacedAndRemoved() {
        JSFunction.showBanner("{\"posName\":\"home_banner\"}");
        JSFunction.showAdImage("{\"left\":40,\"top\":200,\"right\":680,\"bottom\":560,\"posName\":\"home_image\"}");
        idle(100);
        FrameLayout banner = activity.findViewById(R.id.banner_container);
        FrameLayout image = activity.findViewById(R.id.ad_image_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
        assertEquals(640, params.width);
        assertEquals(360, params.height);
        assertEquals(40, params.leftMargin);
        assertEquals(200, params.topMargin);

        JSFunction.hideBanner();
        JSFunction.hideAdImage();
        idle(100);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void screenAdsAnswerTheirError() throws Exception {
        JSFunction.showScreenAds("{}");
        assertEquals("error", result(answer("screenAdsCallBack")));
    }

    @Test
    public void fullScreenAdRunsOnceTapsSettleAndAnswersItsError() throws Exception {
        JSFunction.showFullScreenAds("{\"posName\":\"wallet_full\"}");
        JSFunction.showFullScreenAds("{\"posName\":\"wallet_full\"}");
        idle(400);
        assertNull(payload("fullScreenAdsCallBack"));
        idle(200);
        assertEquals("error", result(payload("fullScreenAdsCallBack")));
        assertEquals(1, calls.size());
    }

    @Test
    public void videoAdShowsItsToastThenAnswersItsErrorWithTheMessage() throws Exception {
        JSFunction.showVideoAD("{\"posName\":\"wallet_bonus_double\"}");
        JSFunction.showVideoAD("{\"posName\":\"wallet_bonus_double\",\"toastObject\":{\"content\":\"看视频领金币\",\"styles\":[]}}");
        idle(600);
        assertEquals("error", result(payload("showVideoAdCallback")));
        assertEquals(1, calls.size());
        assertEquals(2, shadowOf(app).getShownToasts().size());
        assertEquals("视频还没准备好，请稍后再试", ShadowToast.getTextOfLatestToast());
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
