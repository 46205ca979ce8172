/*
 * Runs BrowserActivity under Robolectric and checks its behaviour by calling the WebView callbacks
 * directly through the view's shadow. open() starts the activity through its companion start
 * method from a host activity, then builds the activity from the intent that call produced. The
 * tests drive the chrome client, the view client and the download listener by hand. They check the
 * progress bar, the action bar title, the fallback page for a failed agreement load, back-key
 * handling and how download links are routed. The apk download test runs a loopback HTTP server
 * that sends the body slowly, so the test has to wait for the download to finish.
 */
package com.sm.bpdzz.bus.page.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.base.webview.BaseWebView;
import com.norvabex.sspsdk.VideoTests;
import com.sm.bpdzz.R;
import com.sm.bpdzz.bus.view.ActionBarView;
import com.sm.bpdzz.core.data.helper.UrlProcessor;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * Goes through the public start path instead of building the intent itself, so any extras that
     * start() puts on the intent reach the activity.
     */
    private BrowserActivity open(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.Companion.start(host, url);
        // The host never really launches anything; the shadow records the intent, and the next
        // line builds BrowserActivity from it.
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
    }

    private static ShadowWebView web(BrowserActivity activity) {
        BaseWebView webView = activity.findViewById(R.id.browser_web_view);
        return shadowOf(webView);
    }

    /**
     * Calls onProgressChanged on the chrome client the activity installed, standing in for the
     * WebView reporting load progress.
     */
    private static void progress(BrowserActivity activity, int value) {
        BaseWebView webView = activity.findViewById(R.id.browser_web_view);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, value);
    }

    @Test
    public void loadsPageWithProgressAndTitle() {
        BrowserActivity activity = open("http://127.0.0.1/page.html");
        BaseWebView webView = activity.findViewById(R.id.browser_web_view);
        // The shadow records the last URL passed to loadUrl, which shows that the activity loaded
        // the URL it was started with.
        assertEquals("http://127.0.0.1/page.html", web(activity).getLastLoadedUrl());

        ProgressBar bar = activity.findViewById(R.id.browser_progress_bar);
        // At 40 the bar shows and holds 40; at 100 it hides; a later 10 shows it again, so the bar
        // is not switched off for good after the first full load.
        progress(activity, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        progress(activity, 100);
        assertEquals(View.GONE, bar.getVisibility());
        progress(activity, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());

        ActionBarView actionBar = activity.findViewById(R.id.action_bar);
        // The title TextView is taken as the action bar's second child, so reordering
        // ActionBarView's children would break this test.
        TextView title = (TextView) actionBar.getChildAt(1);
        WebChromeClient chrome = web(activity).getWebChromeClient();
        chrome.onReceivedTitle(webView, "帮助");
        // The second title is the page URL itself, and the assertion shows it is ignored while the
        // earlier real title stays.
        chrome.onReceivedTitle(webView, "http://127.0.0.1/page.html");
        assertEquals("帮助", title.getText().toString());
    }

    @Test
    public void failedAgreementLoadsFallbackOnceThenBackCloses() {
        BrowserActivity activity = open(UrlProcessor.INSTANCE.agreement());
        BaseWebView webView = activity.findViewById(R.id.browser_web_view);
        // Error code -2 with the agreement URL as the failing address. After progress reaches 100,
        // the activity loads the bundled asset copy instead.
        web(activity).getWebViewClient().onReceivedError(webView, -2, "offline", UrlProcessor.INSTANCE.agreement());
        progress(activity, 100);
        assertEquals("file:///android_asset/user_agreement.html", web(activity).getLastLoadedUrl());

        // A second load that finishes at 100 is not replaced by the asset again, so the fallback
        // is applied only once.
        webView.loadUrl("about:blank");
        progress(activity, 100);
        assertEquals("about:blank", web(activity).getLastLoadedUrl());

        web(activity).setCanGoBack(true);
        activity.onBackPressed();
        // Even with history available, back after the fallback does not call goBack and finishes
        // the activity at once.
        assertEquals(0, web(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedOtherPageIsNotReplacedAndBackGoesBackFirst() {
        BrowserActivity activity = open("http://127.0.0.1/page.html");
        BaseWebView webView = activity.findViewById(R.id.browser_web_view);
        // The same error on an ordinary page leaves the last loaded URL unchanged, so no fallback
        // page is loaded.
        web(activity).getWebViewClient().onReceivedError(webView, -2, "offline", "http://127.0.0.1/page.html");
        progress(activity, 100);
        assertEquals("http://127.0.0.1/page.html", web(activity).getLastLoadedUrl());

        web(activity).setCanGoBack(true);
        activity.onBackPressed();
        // With history, back steps the WebView back once and the activity stays; once canGoBack is
        // false, back finishes it.
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web(activity).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Serves body at /game.apk in small throttled pieces, and 404 elsewhere. */
    private static HttpServer serve(byte[] body) throws Exception {
        // Port 0 lets the system choose a free loopback port, which the test reads back through
        // getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/game.apk")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Declares the full length up front so the client knows the total size. The loop then
            // writes 4096-byte pieces with a 5 ms pause after each, so the 64 KiB body in the test
            // goes out as 16 pieces.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int pos = 0; pos < body.length; pos += 4096) {
                    out.write(body, pos, Math.min(4096, body.length - pos));
                    out.flush();
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread can still see that it was
                // interrupted.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        return server;
    }

    @Test
    public void apkLinkToastsAndDownloadsIntoTheAppFiles() throws Exception {
        byte[] body = new byte[64 * 1024];
        // A fixed seed makes the body the same on every run, so a mismatch can be reproduced.
        new Random(5).nextBytes(body);
        HttpServer server = serve(body);
        try {
            BrowserActivity activity = open("http://127.0.0.1/page.html");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
            // The apk MIME type sends the link down the in-app download path rather than handing
            // it to another app.
            web(activity).getDownloadListener().onDownloadStart(url, "ua", "", "application/vnd.android.package-archive", body.length);
            assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
            // The download is expected to land under the app's files directory, in download/ with
            // the URL's file name.
            File file = new File(activity.getFilesDir(), "download/game.apk");
            // Waits until the file has the full length and the sibling .cfg file is gone. Both
            // conditions are needed because the file can reach full size before that file is
            // removed.
            VideoTests.runUntil(() -> file.length() == body.length && !new File(file.getPath() + ".cfg").exists(), 100);
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            // No activity was started, so the apk was not handed to a viewer or installer.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void otherDownloadLinkGoesToActionViewAndStaysWithoutAnAppForIt() {
        BrowserActivity activity = open("http://127.0.0.1/page.html");
        // A non-apk download is passed on as an ACTION_VIEW intent carrying the same URL.
        web(activity).getDownloadListener().onDownloadStart("http://127.0.0.1/file.zip", "ua", "", "application/zip", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/file.zip", view.getDataString());

        // From here Robolectric throws ActivityNotFoundException when no activity resolves the
        // intent. The assertions show the activity handles that failure without starting anything
        // or finishing.
        shadowOf(activity.getApplication()).checkActivities(true);
        web(activity).getDownloadListener().onDownloadStart("http://127.0.0.1/file.zip", "ua", "", "application/zip", 10);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
