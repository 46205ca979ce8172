package org.cocos2dx.javascript.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.norvabex.sspsdk.VideoTests;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.AdServer;
import host.ApiServer;
import host.MediationServer;

/**
 * The bridge tests' setup: the API, ad and mediation server stand-ins, the game host started as the launcher
 * starts it, and the game's callbacks captured from the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected ApiServer api;
    protected AdServer ads;
    protected MediationServer mediation;
    protected Application app;
    protected PluginActivity activity;

    @Before
    public void startHost() throws Exception {
        api = ApiServer.start();
        System.setProperty("bpdzz.api.url", api.url());
        System.setProperty("bpdzz.h5.url", api.h5Url());
        ads = AdServer.start();
        mediation = MediationServer.start();
        System.setProperty("bpdzz.ads.url", ads.url());
        System.setProperty("bpdzz.mediation.url", mediation.configUrl());
        // Every call the app makes into the game is captured as a string "name(payload)".
        Cocos2dxJavascriptJavaBridge.hook = calls::add;
        app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(PluginActivity.class, launcher).setup().get();
    }

    @After
    public void stopServer() {
        // The hook is static, so it is cleared to keep later tests from writing into this list.
        Cocos2dxJavascriptJavaBridge.hook = null;
        api.stop();
        ads.stop();
        mediation.stop();
    }

    /** Runs the main looper, and lets background work go on, until the game got a call of name; its payload. */
    protected String answer(String name) throws InterruptedException {
        VideoTests.runUntil(() -> payload(name) != null, 100);
        return payload(name);
    }

    protected String payload(String name) {
        for (String call : calls) {
            if (call.startsWith(name + "(")) {
                // Strips "name(" and the closing ")" and parses the argument as a JSON string
                // literal, so a call cb("{\"result\":\"error\"}") yields {"result":"error"}. Only
                // the first matching call counts, which is why tests clear calls before asking
                // again.
                return (String) JSON.parse(call.substring(name.length() + 1, call.length() - 1));
            }
        }
        return null;
    }

    protected static String result(String payload) {
        return JSON.parseObject(payload).getString("result");
    }

    /** Runs the main looper and its clock for ms. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** How many API server requests start with prefix and hold part. */
    protected int hits(String prefix, String part) {
        return (int) api.hits(prefix).stream().filter(hit -> hit.contains(part)).count();
    }

    /** A login a former run left: the token the app keeps. */
    protected void login() {
        // commit writes at once, so the token is in place before the host reads it.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("token", "t-1").commit();
    }
}
