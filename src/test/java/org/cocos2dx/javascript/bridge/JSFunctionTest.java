/*
 * These tests call the static JSFunction bridge methods with JSON strings and check the callback
 * each one sends back to the game, read by callback name. The shared calls list is cleared before
 * each new case in a test, so a later assertion sees only the answers that case produced. Side
 * effects are checked on the Robolectric shadows (packages, clipboard, connectivity, toasts,
 * vibrator, started activities) and by counting the requests recorded by the loopback API server.
 */
package org.cocos2dx.javascript.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvabex.sspsdk.VideoTests;
import com.sm.bpdzz.R;
import com.sm.bpdzz.core.config.UserState;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;

/** The calls that answer the game with data, and the businessMethod functions. */
public class JSFunctionTest extends BridgeTestBase {
    @Test
    public void rsaAnswersOneUrlSafeBlockAndNothingWithoutData() throws Exception {
        JSFunction.Rsa("{\"data\":\"hello\"}");
        // A 64-byte result decoded with the URL-safe alphabet shows the whole input came back as
        // one encrypted block.
        assertEquals(64, Base64.getUrlDecoder().decode(answer("RsaCallback")).length);

        calls.clear();
        JSFunction.Rsa("{\"other\":1}");
        // Waiting briefly before checking that calls is empty gives a posted answer time to
        // arrive, so the assertion really shows that a payload without "data" gets no answer.
        idle(100);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void checkAppInstalledMarksEachPackage() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.one";
        shadowOf(app.getPackageManager()).installPackage(info);
        // The pkgNames value is a JSON array encoded inside a string, not a nested array.
        JSFunction.checkAppInstalled("{\"pkgNames\":\"[\\\"com.example.one\\\",\\\"com.example.two\\\"]\"}");
        JSONObject answer = JSON.parseObject(answer("checkAppInstalledCallback"));
        // An installed package is marked "1" and a missing one "0", each under its own package
        // name.
        assertEquals("1", answer.getString("com.example.one"));
        assertEquals("0", answer.getString("com.example.two"));

        calls.clear();
        JSFunction.checkAppInstalled("{}");
        // Without pkgNames, the callback still comes, with the result "error".
        assertEquals("error", result(answer("checkAppInstalledCallback")));
    }

    @Test
    public void copyTextPutsTheContentOnTheClipboardAndIgnoresAnEmptyOne() throws Exception {
        JSFunction.copyText("{\"content\":\"邀请码 8842\"}");
        assertEquals("success", result(answer("copyTextCallBack")));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 8842", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        calls.clear();
        JSFunction.copyText("{\"content\":\"\"}");
        idle(100);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void networkInfoAnswersWhetherANetworkIsUp() throws Exception {
        JSFunction.networkInfo();
        assertEquals("1", answer("networkCallback"));

        calls.clear();
        // Once the active network info is null, networkInfo answers "0".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        JSFunction.networkInfo();
        assertEquals("0", answer("networkCallback"));
    }

    @Test
    public void commentInfoGivesALoggedInUserTheServersCityOnceAndHidesTheCover() throws Exception {
        JSFunction.getCommentInfo();
        JSONObject answer = JSON.parseObject(answer("cocosInitCallback"));
        // Before login the city name is empty and blackBox is "default", and the call also hides
        // the plugin background view.
        assertEquals("", answer.getString("cityName"));
        assertEquals("default", answer.getString("blackBox"));
        assertEquals(View.GONE, activity.findViewById(R.id.plugin_background).getVisibility());

        login();
        // The API server maps caller addresses starting with "127." to this city, and the bridge
        // sends it URL-encoded as UTF-8.
        String hangzhou = URLEncoder.encode("杭州", "utf-8");
        for (int i = 0; i < 2; i++) {
            calls.clear();
            JSFunction.getCommentInfo();
            answer = JSON.parseObject(answer("cocosInitCallback"));
            assertEquals(hangzhou, answer.getString("cityName"));
            assertEquals("t-1", answer.getString("token"));
        }
        // Two calls with only one GET /api/city request show that the city is fetched once and
        // then reused.
        assertEquals(1, api.hits("GET /api/city").size());
    }

    @Test
    public void blackBoxCallsAnswerTheDefault() throws Exception {
        JSFunction.getTDBlackBox();
        assertEquals("default", result(answer("tdBlackBoxCallback")));
    }

    @Test
    public void setNoNewUserEndsTheGuideOnce() throws Exception {
        JSFunction.setNoNewUser();
        JSFunction.setNoNewUser();
        VideoTests.runUntil(() -> hits("POST /api/event", "USER_GUIDE_DONE") == 1, 100);
        // After the first event arrives, a further wait gives a duplicate time to show up, so the
        // count of one shows the second call sent nothing.
        idle(300);
        assertEquals(1, hits("POST /api/event", "USER_GUIDE_DONE"));
        assertFalse(UserState.INSTANCE.isNewUser());
    }

    @Test
    public void sensorHitTracksPageViewsAndElementClicks() throws Exception {
        JSFunction.sensorHit("{\"event\":\"WebPageView\",\"paramJson\":{\"page_name\":\"钱包\",\"element_uri\":\"ne://balance\"}}");
        JSFunction.sensorHit("{\"event\":\"ne://balance\",\"paramJson\":{\"element_page\":\"钱包\",\"element_name\":\"提现\"}}");
        // An empty event name sends nothing, which is why exactly two track requests are expected.
        JSFunction.sensorHit("{\"event\":\"\",\"paramJson\":{}}");
        VideoTests.runUntil(() -> api.hits("POST /api/track").size() == 2, 100);
        // The WebPageView event is tracked with the type "page_view", while the element click
        // carries its element_name.
        assertEquals(1, hits("POST /api/track", "\"page_view\""));
        assertEquals(1, hits("POST /api/track", "\"提现\""));
    }

    @Test
    public void businessMethodRunsEachFunction() throws Exception {
        String[][] functions = {
                {"onHomePage", "{}"},
                {"showToast", "{\"toast\":\"金币到账\"}"},
                {"withdrawReport", "{}"},
                {"homeBack", "{}"},
                {"vibrate", "{\"duration\":0.5,\"amplitude\":128}"},
                {"showToastObject", "{\"title\":\"观看视频\",\"content\":\"激励视频\","
                        + "\"styles\":[{\"start\":0,\"end\":2,\"color\":\"#fa5f59\"}]}"},
                {"cosFailData", "{\"ex\":\"TypeError\",\"eMsg\":\"x is undefined\"}"}};
        for (String[] function : functions) {
            // Each row's parameter text is spliced in raw as the JSON value of "parameter".
            JSFunction.businessMethod("{\"function\":\"" + function[0] + "\",\"parameter\":" + function[1] + "}");
        }
        VideoTests.runUntil(() -> hits("POST /api/track", "首页") == 1 && hits("POST /api/event", "withdrawal") == 1
                && hits("POST /api/event", "\"cosFailData\"") == 1, 100);

        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Only showToast and showToastObject produce toasts, and the styled one comes second.
        assertEquals(2, toasts.size());
        View view = toasts.get(1).getView();
        assertEquals("观看视频", ((TextView) view.findViewById(R.id.tv_toast_title)).getText().toString());
        Spanned content = (Spanned) ((TextView) view.findViewById(R.id.tv_toast_text)).getText();
        // The style's end index of 2 becomes the end of the colour span, covering the first two
        // characters.
        assertEquals(2, content.getSpanEnd(content.getSpans(0, content.length(), ForegroundColorSpan.class)[0]));
        // homeBack starts an intent in the home category.
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        // A duration of 0.5 seconds becomes a vibration of 500 ms.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // cosFailData reports the exception and its message joined as "ex: eMsg".
        assertEquals(1, hits("POST /api/event", "TypeError: x is undefined"));
    }

    @Test
    public void callPhoneNetSettingOpensTheSettings() {
        JSFunction.callPhoneNetSetting();
        idle(100);
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
        // A second nextStarted that returns null shows the settings screen was the only activity
        // started.
        assertNull(nextStarted());
    }
}
