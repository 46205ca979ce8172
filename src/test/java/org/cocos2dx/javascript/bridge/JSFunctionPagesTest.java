/*
 * Exercises the JSFunction calls that open pages, share, log in and out, set calendar reminders
 * and download an app, against the servers the base class starts. Each test calls JSFunction with
 * the game's JSON, runs the main looper, and checks the intents started, the answers in calls, the
 * API server's hits and the user's login state. The download test steps the main looper one task
 * at a time so it can catch the progress overlay. It then sends package-added broadcasts to
 * release the game's answer.
 */
package org.cocos2dx.javascript.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvabex.sspsdk.VideoTests;
import com.norvabex.sspsdk.ssp.trueview.TrueViewActivity;
import com.sm.bpdzz.R;
import com.sm.bpdzz.bus.page.browser.BrowserActivity;
import com.sm.bpdzz.core.data.helper.UrlProcessor;
import com.sm.bpdzz.core.logic.common.ReminderManager;
import com.sm.bpdzz.core.logic.user.UserManager;
import com.sm.bpdzz.wxapi.WXEntryActivity;

import org.cocos2dx.javascript.cash.CashResultActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.URLEncoder;

import host.CalendarStandIn;
import host.WeChatStandIn;

/** The calls that open pages, share, log in and out, set reminders and download. */
public class JSFunctionPagesTest extends BridgeTestBase {
    /**
     * The flattened component, package then class, that the login routes start.
     */
    private static final String WECHAT_LOGIN = "com.tencent.mm/com.tencent.mm.ui.LauncherUI";

    private String openNative(String url) throws Exception {
        // payload returns the first matching call, so clearing first makes answer read this call's
        // reply rather than an earlier one.
        calls.clear();
        JSFunction.openNativeView("{\"url\":\"" + url + "\"}");
        return result(answer("openNativeViewCallback"));
    }

    /** Whether one of the game host's windows is the download overlay with this title. */
    private boolean overlayShows(String title) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // Looks for a title view in each window the shadowed window manager holds; a window
        // without that id gives null and does not match.
        return windows.getViews().stream().map(view -> (TextView) view.findViewById(R.id.tv_title))
                .anyMatch(view -> view != null && title.equals(view.getText().toString()));
    }

    @Test
    public void openWebViewOpensTheBrowserWithOrWithoutItsBar() throws Exception {
        // hideNavBar 1 hides the browser's action bar; the same URL without the flag shows it.
        JSFunction.openWebView("{\"url\":\"http://127.0.0.1/help.html\",\"hideNavBar\":1}");
        assertEquals("success", result(answer("openWebViewCallback")));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, nextStarted()).setup().get();
        assertEquals(View.GONE, browser.findViewById(R.id.action_bar).getVisibility());
        ShadowWebView web = shadowOf((android.webkit.WebView) browser.findViewById(R.id.browser_web_view));
        assertEquals("http://127.0.0.1/help.html", web.getLastLoadedUrl());

        JSFunction.openWebView("{\"url\":\"http://127.0.0.1/help.html\"}");
        idle(100);
        browser = Robolectric.buildActivity(BrowserActivity.class, nextStarted()).setup().get();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.action_bar).getVisibility());

        calls.clear();
        // Without a url the call does nothing: no answer and no started activity.
        JSFunction.openWebView("{\"hideNavBar\":1}");
        idle(100);
        assertTrue(calls.isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void openNativeViewRoutesEachPage() throws Exception {
        assertEquals("success", openNative("ne://agreement"));
        assertEquals(UrlProcessor.INSTANCE.agreement(), nextStarted().getStringExtra(BrowserActivity.Companion.getEXTRA_URL()));
        assertEquals("success", openNative("ne://privacy"));
        assertEquals(UrlProcessor.INSTANCE.privacy(), nextStarted().getStringExtra(BrowserActivity.Companion.getEXTRA_URL()));
        // Each of the two pages is tracked once, with its label in the event body.
        VideoTests.runUntil(() -> hits("POST /api/track", "用户协议") == 1 && hits("POST /api/track", "隐私政策") == 1, 100);

        assertEquals("success", openNative("ne://go_kefu"));
        assertEquals(UrlProcessor.INSTANCE.kefu(), nextStarted().getStringExtra(BrowserActivity.Companion.getEXTRA_URL()));

        assertEquals("success", openNative("ne://invite_friend"));
        // The invite route also answers on inviteFriendCallback, and starts a chooser that wraps a
        // text share.
        assertEquals("success", result(payload("inviteFriendCallback")));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Back end"));

        // Without the system property this route answers error. The property is cleared in finally
        // so that later tests start without it.
        assertEquals("error", openNative("ne://joinQQGroup"));
        System.setProperty("bpdzz.qq.group.key", "k42");
        try {
            assertEquals("success", openNative("ne://joinQQGroup"));
            Uri qq = nextStarted().getData();
            assertEquals("mqqopensdkapi", qq.getScheme());
            assertTrue(qq.getQueryParameter("url").endsWith("k=k42"));
        } finally {
            System.clearProperty("bpdzz.qq.group.key");
        }

        assertEquals("success", openNative("ne://login_page"));
        assertEquals(WECHAT_LOGIN, nextStarted().getComponent().flattenToString());
        // An unknown route still answers success but starts nothing.
        assertEquals("success", openNative("ne://nowhere"));
        assertNull(nextStarted());
    }

    @Test
    public void loginWeChatSignsInWithTheTokenForWeChatsCode() throws Exception {
        JSFunction.loginWeChat();
        // loginWeChat answers on openWebViewCallback and starts WECHAT_LOGIN.
        assertEquals("success", result(answer("openWebViewCallback")));
        Intent request = nextStarted();
        assertEquals(WECHAT_LOGIN, request.getComponent().flattenToString());
        assertTrue(WeChatStandIn.answer(app, request));
        // Once WeChatStandIn has answered the request, the next intent opens WXEntryActivity,
        // which must finish with the user signed in.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup().get();
        VideoTests.runUntil(entry::isFinishing, 100);
        assertTrue(UserManager.Companion.getInstance().getUser().isLogin());

        JSFunction.getCommentInfo();
        JSONObject answer = JSON.parseObject(answer("cocosInitCallback"));
        // cityName comes back URL-encoded as UTF-8, and token matches the signed-in user's.
        assertEquals(URLEncoder.encode("杭州", "utf-8"), answer.getString("cityName"));
        assertEquals(UserManager.Companion.getInstance().getUser().getToken(), answer.getString("token"));
        // Only one login request reached the API during the whole test.
        assertEquals(1, api.hits("POST /api/login").size());
    }

    @Test
    public void openCashListShowsEachWithdrawal() throws Exception {
        JSFunction.openCashList("{\"list\":[{\"amount\":\"0.30\",\"status\":\"已到账\",\"time\":\"2026-05-01\"},"
                + "{\"amount\":\"1.00\",\"status\":\"审核中\",\"time\":\"2026-05-02\"}]}");
        idle(100);
        CashResultActivity cash = Robolectric.buildActivity(CashResultActivity.class, nextStarted()).setup().get();
        LinearLayout list = cash.findViewById(R.id.cash_list);
        assertEquals(2, list.getChildCount());
        // One row per entry. The second row puts amount, unit and status on one line and the time
        // below it.
        assertEquals("1.00元  审核中\n2026-05-02", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void shareWeChatSharesToChatsOrMoments() {
        JSFunction.shareWeChat("{\"url\":\"ne://wx-share\"}");
        idle(100);
        Intent chat = nextStarted();
        assertEquals(Intent.ACTION_SEND, chat.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", chat.getComponent().getClassName());
        JSFunction.shareWeChat("{\"url\":\"ne://wx-moment\"}");
        JSFunction.shareWeChat("{}");
        idle(100);
        // The moment URL opens the timeline screen, and the call without a url starts nothing, so
        // the queue is empty afterwards.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void logoutAndReLoginEndTheLogin() {
        // login() stores a token, so each half of the test starts signed in.
        login();
        JSFunction.logoutApp();
        idle(100);
        assertFalse(UserManager.Companion.getInstance().getUser().isLogin());

        login();
        JSFunction.reLoginDialog();
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());
        // Showing the dialog alone keeps the login; only its positive button ends it and opens the
        // login screen.
        assertTrue(UserManager.Companion.getInstance().getUser().isLogin());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(UserManager.Companion.getInstance().getUser().isLogin());
        assertEquals(WECHAT_LOGIN, nextStarted().getComponent().flattenToString());
    }

    @Test
    public void calendarReminderIsSetOnceAllowedAndRemoved() {
        // Registers CalendarStandIn under the calendar authority so the reminder calls have a
        // provider to use.
        Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
        String[] calendar = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        JSFunction.addEventCalendar("{\"id\":10057,\"title\":\"签到提醒\",\"time\":1767225600000}");
        idle(100);
        // The first call only requests both calendar permissions; the reminder is not set yet.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertFalse(ReminderManager.INSTANCE.isSet(10057));

        shadowOf(app).grantPermissions(calendar);
        // Grants the permissions and delivers the result under request code 1. The reminder with
        // id 10057 is then set, and a toast confirms it.
        activity.onRequestPermissionsResult(1, calendar, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ReminderManager.INSTANCE.isSet(10057));
        assertEquals("签到提醒已开启", ShadowToast.getTextOfLatestToast());

        // removeEventCalendar takes no argument and removes that reminder, with its own toast.
        JSFunction.removeEventCalendar();
        idle(100);
        assertFalse(ReminderManager.INSTANCE.isSet(10057));
        assertEquals("签到提醒已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadStreamInstallsTheAppAndAnswersOnceInstalled() throws Exception {
        String url = api.root() + "/apk/com.example.game.apk";
        // The data field is itself a JSON string, which is why its quotes are escaped inside the
        // outer object.
        String json = "{\"taskId\":\"7\",\"data\":\"{\\\"url\\\":\\\"" + url
                + "\\\",\\\"appName\\\":\\\"消消乐\\\",\\\"packageName\\\":\\\"com.example.game\\\"}\"}";
        JSFunction.downloadStream(json);
        // One main-thread task at a time, so the progress overlay is seen between its show and its dismissal.
        boolean overlayShown = false;
        // Runs at most 60000 tasks, until the installer intent is queued and one INNER_DRAINAGE
        // event has been posted. When the looper is idle it sleeps 1 ms so background work can
        // advance.
        for (int i = 0; i < 60000 && !(shadowOf(app).peekNextStartedActivity() != null && hits("POST /api/event", "INNER_DRAINAGE") == 1); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).runOneTask();
            // Checked after every task, because the overlay appears and goes away between tasks.
            overlayShown |= overlayShows("正在下载: 消消乐");
        }
        assertTrue(overlayShown);
        assertFalse(overlayShows("正在下载: 消消乐"));
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved package is 64 KiB, stored under files/download and named after the package.
        assertEquals(64 * 1024, new File(app.getFilesDir(), "download/com.example.game.apk").length());
        // Starting the installer does not answer the game; the answer waits for the package-added
        // broadcast.
        assertNull(payload("downloadStreamCallback"));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertEquals("success", result(answer("downloadStreamCallback")));

        // The downloaded package is kept: a second request opens the installer on it.
        calls.clear();
        // The kept file is reused, and the installer opens without a new download.
        JSFunction.downloadStream(json);
        idle(100);
        assertEquals("application/vnd.android.package-archive", nextStarted().getType());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertEquals("success", result(answer("downloadStreamCallback")));

        calls.clear();
        // A request with only a taskId answers error.
        JSFunction.downloadStream("{\"taskId\":\"8\"}");
        assertEquals("error", result(answer("downloadStreamCallback")));

        // A failed download leaves nothing to install: asking again downloads again.
        String missing = json.replace(url, api.root() + "/missing/late.apk");
        // Runs twice. Each round must fetch the URL again and start no installer, so a failed
        // download leaves nothing that a later request would reuse.
        for (int i = 0; i < 2; i++) {
            int asked = api.hits("GET /missing/late.apk").size();
            calls.clear();
            JSFunction.downloadStream(missing);
            assertEquals("error", result(answer("downloadStreamCallback")));
            assertTrue(api.hits("GET /missing/late.apk").size() > asked);
            assertNull(nextStarted());
        }
    }

    @Test
    public void clipVideoPlaysTheClipAdVideo() throws Exception {
        JSFunction.clipVideo();
        VideoTests.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // clipVideo starts TrueViewActivity.
        assertEquals(TrueViewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
