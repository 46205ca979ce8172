package com.norvabex.sspsdk.ssp.view;

import android.graphics.Rect;
import android.view.View;

import com.norvabex.sspsdk.util.ParamUtils;

import java.lang.ref.WeakReference;

/**
 * The view an ImpressionMonitorView watches, and when it started watching.
 */
public final class ImpressionInfo {
    /**
     * The reference is weak so this info does not keep the ad view alive. Once the view is
     * collected, getView gives null, getCoordinate "" and getRect "".
     */
    private final WeakReference<View> view;
    private long startTime;

    /**
     * A Builder given no view builds an info whose view is always null.
     */
    private ImpressionInfo(View view) {
        this.view = new WeakReference<>(view);
    }

    View getView() {
        return view.get();
    }

    void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** In ParamUtils.now() units. */
    public long getStartTime() {
        return startTime;
    }

    /** The view's place on screen now. */
    public String getCoordinate() {
        return ParamUtils.getViewCoordinate(view.get());
    }

    /** The visible part of the view on screen now, "left,top,right,bottom". */
    public String getRect() {
        View v = view.get();
        Rect rect = new Rect();
        // Returns "" when the view is gone or none of it is on screen.
        if (v == null || !v.getGlobalVisibleRect(rect)) {
            return "";
        }
        return rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;
    }

    public static final class Builder {
        private View view;

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public ImpressionInfo build() {
            return new ImpressionInfo(view);
        }
    }
}
