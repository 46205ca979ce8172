/*
 * Loads a remote picture into an ImageView. setImageUrl records the requested URL, downloads the
 * bitmap on TaskExecutor and posts the result to the main thread. A result is applied only if its
 * URL is still the latest one requested. The load listener hears 1 after the bitmap is set, or -1
 * on an empty URL or a failed download.
 */
package com.norvabex.sspsdk.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.norvabex.sspsdk.ssp.callback.AdViewListener;
import com.norvabex.sspsdk.thread.MainThreadExecutor;
import com.norvabex.sspsdk.util.StringUtils;
import com.uc.browser.download.util.TaskExecutor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that loads its picture from a URL off the main thread and tells its load listener
 * the result: 1 shown, -1 failed (or no URL).
 */
public class QYNiceImageView extends ImageView {
    public static final int RESULT_LOADED = 1;
    public static final int RESULT_FAILED = -1;
    private static final int TIMEOUT_MS = 10000;

    private AdViewListener<Integer> loadListener;
    /**
     * Volatile because it is written by the caller and read in the main-thread callback; it holds
     * the most recently requested URL.
     */
    private volatile String url;
    /**
     * Keeps its last value when a later load fails.
     */
    private float aspectRatio = -1f;

    public QYNiceImageView(Context context) {
        super(context);
    }

    public void setLoadListener(AdViewListener<Integer> listener) {
        this.loadListener = listener;
    }

    /** Width over height of the loaded picture, -1 before. */
    public float getAspectRatio() {
        return aspectRatio;
    }

    /** Shows the picture as a circle. */
    public void setCircle() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval is worked out from the view's size at outline time, so it follows later
                // size changes; a non-square view is clipped to an ellipse.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }

    public void loadImage(String imageUrl) {
        setImageUrl(imageUrl);
    }

    public void setImageUrl(final String imageUrl) {
        url = imageUrl;
        // The failure is reported at once, on the caller's thread. Because url is already
        // replaced, a download still in flight is dropped when it finishes.
        if (StringUtils.isEmpty(imageUrl)) {
            setImageDrawable(null);
            notifyResult(RESULT_FAILED);
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(imageUrl);
                MainThreadExecutor.get().post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is stale if setImageUrl was called again with a different
                        // URL; it is discarded without notifying the listener. If the newer URL is
                        // null, equals also returns false.
                        if (!imageUrl.equals(url)) {
                            return;
                        }
                        if (bitmap == null) {
                            notifyResult(RESULT_FAILED);
                            return;
                        }
                        // For example, a 1280×720 bitmap gives about 1.78; a zero height gives -1
                        // rather than dividing by zero.
                        aspectRatio = bitmap.getHeight() > 0 ? (float) bitmap.getWidth() / bitmap.getHeight() : -1f;
                        setImageBitmap(bitmap);
                        notifyResult(RESULT_LOADED);
                    }
                });
            }
        });
    }

    private void notifyResult(int result) {
        if (loadListener != null) {
            loadListener.onResult(result);
        }
    }

    /**
     * Returns null on a non-200 response, on any exception (including the 10-second connect or
     * read timeout), or when decodeStream cannot decode the data. The connection is always
     * disconnected in the finally block.
     */
    private static Bitmap download(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
