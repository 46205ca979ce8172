/*
 * Watches an ad view from inside it and reports a single impression. After start(), a check runs
 * on the UI thread every 200 ms while the monitor is attached, until the watched view shows at
 * least half its area on screen. Detaching cancels the pending check, and reattaching restarts it
 * if the monitor was started. release() stops it for good and takes the monitor out of its parent.
 */
package com.norvabex.sspsdk.ssp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.norvabex.sspsdk.util.ParamUtils;

/**
 * A tiny view put inside an ad view: once started, it checks the ad view every 200 ms while
 * attached, and reports one impression when at least half of it is visible on screen.
 */
@SuppressLint("ViewConstructor")
public final class ImpressionMonitorView extends View {
    private static final long CHECK_INTERVAL_MS = 200;

    private final ImpressionInfo info;
    private ImpressionListener listener;
    private boolean started;
    private boolean impressed;

    /**
     * Stops polling by itself after the first impression, and impressed is never reset, so
     * onImpression fires at most once per monitor.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!started || impressed) {
                return;
            }
            if (isHalfVisible(info.getView())) {
                impressed = true;
                if (listener != null) {
                    listener.onImpression(info);
                }
                return;
            }
            postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public ImpressionMonitorView(Context context, ImpressionInfo info) {
        super(context);
        this.info = info;
    }

    public void setListener(ImpressionListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        info.setStartTime(ParamUtils.now());
        // When the monitor is not yet attached, onAttachedToWindow posts the first check instead.
        if (isAttachedToWindow()) {
            post(check);
        }
    }

    public void release() {
        started = false;
        removeCallbacks(check);
        // With the listener dropped, a later attach, detach or visibility change reports nothing.
        listener = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAttached();
        }
        if (started) {
            post(check);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(check);
        if (listener != null) {
            listener.onDetached();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (listener != null) {
            listener.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    /**
     * Compares the visible area with the full area: a 100×200 view with a 100×100 visible rect
     * gives 2×10000 = 20000 >= 20000, so it counts. Longs keep large sizes from overflowing int,
     * and a zero-sized view never counts.
     */
    private static boolean isHalfVisible(View view) {
        Rect rect = new Rect();
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        return area > 0 && 2L * rect.width() * rect.height() >= area;
    }

    public interface ImpressionListener {
        void onAttached();

        void onImpression(ImpressionInfo info);

        void onVisibilityChanged(boolean visible);

        void onDetached();
    }
}
