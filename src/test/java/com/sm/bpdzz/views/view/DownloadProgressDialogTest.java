/*
 * Shows DownloadProgressDialog on a plain activity and finds its root as the newest view in the
 * activity's window manager. Each update method is then checked against the views in that root.
 * The title is checked for its text and for a single coloured span over its first five characters.
 * The progress bar and percent label are checked after setProgress. The icon is loaded from a
 * loopback server that serves a small base64-decoded image. Clicking the close view removes the
 * root from the window manager, and show() adds it back.
 */
package com.sm.bpdzz.views.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sm.bpdzz.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressDialogTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Exactly one foreground span must cover characters 0 to 5, which is the five-character prefix
     * up to and including its colon, and it must use the red tone given here.
     */
    private static void assertPrefixColoured(TextView view) {
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.parseColor("#FF5645"), spans[0].getForegroundColor());
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
    }

    private static List<View> windows(Activity activity) {
        // Reads the views added to this activity's window manager, which is how the dialog's
        // window is found without a reference to it.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        return windowManager.getViews();
    }

    @Test
    public void showsNameVersionIconAndProgressAndClosesOnTheCloseImage() throws Exception {
        byte[] png = Base64.decode(PNG, Base64.DEFAULT);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DownloadProgressDialog dialog = new DownloadProgressDialog(activity).show();
            List<View> windows = windows(activity);
            // The dialog was the last thing shown, so its root is the last view added.
            View root = windows.get(windows.size() - 1);
            TextView title = root.findViewById(R.id.tv_title);

            dialog.updateAppName("Demo");
            assertEquals("正在下载: Demo", title.getText().toString());
            assertPrefixColoured(title);
            // After the version update the title changes form and uses a full-width colon, while
            // the coloured span stays on the first five characters.
            dialog.updateVersionText("1.2");
            assertEquals("正在下载：Back end1.2版本", title.getText().toString());
            assertPrefixColoured(title);

            dialog.setProgress(42);
            assertEquals(42, ((ProgressBar) root.findViewById(R.id.pro_updata)).getProgress());
            // The progress bar and the text label both show the value, with a percent sign added
            // to the label.
            assertEquals("42%", ((TextView) root.findViewById(R.id.txt_pro)).getText().toString());

            ImageView icon = root.findViewById(com.kwad.sdk.R.id.icon);
            // The image arrives over HTTP on a background thread and is set on the main thread, so
            // the loop idles the main looper and polls for up to 3000 × 20 ms.
            dialog.loadIcon("http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png");
            for (int i = 0; i < 3000 && icon.getDrawable() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(icon.getDrawable());

            // The view with ID tv_telephone acts as the close control; clicking it removes the
            // dialog's root window.
            root.findViewById(R.id.tv_telephone).performClick();
            assertFalse(windows(activity).contains(root));
            // The same dialog instance can be shown again after closing, and its root returns to
            // the window manager.
            dialog.show();
            assertTrue(windows(activity).contains(root));
        } finally {
            server.stop(0);
        }
    }
}
