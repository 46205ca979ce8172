/*
 * Static helpers for the SDK's code-built views: dp and text-size conversion, screen size,
 * rounded-corner clipping, touch-area growth, immersive full screen and a click-guide overlay.
 * addGuideViews returns the views it added, so removeViews can take them away again.
 */
package com.norvabex.sspsdk.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.norvabex.sspsdk.ssp.model.SizeSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Sizes, screen facts and small view helpers of the SDK's code-built layouts.
 */
public final class DensityUtils {
    /** Text sizes are designed for a screen this many dp wide. */
    private static final float DESIGN_WIDTH_DP = 375f;

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Scales a text size (dp) by the screen's width against the design width. */
    public static float scaleTextSize(Context context, float size) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The shorter side is used so the result does not change with rotation. At 1440 px and
        // density 3 that side is 480 dp, so size 14 becomes 14 × 480 / 375 = 17.92; a 375 dp
        // screen leaves sizes unchanged.
        float widthDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        return size * widthDp / DESIGN_WIDTH_DP;
    }

    public static float adjustTextSize(Context context, float size) {
        return scaleTextSize(context, size);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Clips the view to rounded corners of the given radius in pixels. */
    public static void clipRoundCorner(View view, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline is requested with the view's current size, so the corners follow
                // later resizes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static void setCornerRadius(View view, int radius) {
        clipRoundCorner(view, radius);
    }

    /** Radius in dp. */
    public static void setRoundCorner(View view, float radiusDp) {
        clipRoundCorner(view, dp2px(view.getContext(), radiusDp));
    }

    public static void removeViews(List<View> views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            // Views without a ViewGroup parent are skipped; a null list does nothing.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    public static void hideSystemUI(Activity activity) {
        // Sticky immersive mode hides the status and navigation bars until a swipe shows them for
        // a while; the layout flags lay content out as if the bars were gone, so it does not jump
        // when they appear.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** Grows the view's touch area by dx and dy pixels on each side once it is in its parent. */
    public static void expandTouchArea(final View view, final int dx, final int dy) {
        // Posted so that the hit rect is read after the view has been laid out.
        view.post(new Runnable() {
            @Override
            public void run() {
                // A parent holds one TouchDelegate, so a later call for a sibling replaces this
                // one.
                if (!(view.getParent() instanceof View)) {
                    return;
                }
                Rect rect = new Rect();
                view.getHitRect(rect);
                // Negative insets grow the rect: dx 10 and dy 20 turn (0,0,50,50) into
                // (-10,-20,60,70).
                rect.inset(-dx, -dy);
                ((View) view.getParent()).setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * Adds a click guide to parent: a mask in maskColor over all of it (none when 0), a pulsing ring
     * and a dot centred on point, and the text under them (none when null). The ring pulses
     * repeatCount more times (-1: without end). Returns the added views, the mask first.
     */
    public static List<View> addGuideViews(ViewGroup parent, Point point, SizeSpec dotSize, SizeSpec ringSize,
                                           int maskColor, String text, int repeatCount) {
        Context context = parent.getContext();
        List<View> views = new ArrayList<>();
        // A mask color of 0 means no mask; otherwise the mask is added first so the ring, dot and
        // label are drawn over it.
        if (maskColor != 0) {
            View mask = new View(context);
            mask.setBackgroundColor(maskColor);
            parent.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            views.add(mask);
        }
        View ring = guideShape(parent, point, ringSize, false);
        // Each pass scales the ring between 1 and 1.3 over 600 ms, alternating direction;
        // repeatCount 2 gives three passes: grow, shrink, grow.
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(ring,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f), PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f));
        pulse.setDuration(600);
        pulse.setRepeatMode(ObjectAnimator.REVERSE);
        pulse.setRepeatCount(repeatCount);
        pulse.start();
        views.add(ring);
        // The dot is added after the ring so it is drawn on top.
        views.add(guideShape(parent, point, dotSize, true));
        if (text != null) {
            TextView label = new TextView(context);
            label.setText(text);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            int width = dp2px(context, 160);
            parent.addView(label, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The 160 dp label is centred on point.x and set 8 dp below the ring's bottom edge.
            label.setTranslationX(point.x - width / 2f);
            label.setTranslationY(point.y + ringSize.getHeight() / 2f + dp2px(context, 8));
            views.add(label);
        }
        return views;
    }

    private static View guideShape(ViewGroup parent, Point center, SizeSpec size, boolean solid) {
        View view = new View(parent.getContext());
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        if (solid) {
            oval.setColor(Color.WHITE);
        } else {
            oval.setStroke(dp2px(parent.getContext(), 2), Color.WHITE);
        }
        view.setBackground(oval);
        parent.addView(view, new ViewGroup.LayoutParams(size.getWidth(), size.getHeight()));
        // Translation moves the view from where the parent lays it out, so the shape is centred on
        // the point only when the parent places it at its top-left; a 60×60 shape at (200,400) is
        // moved to (170,370).
        view.setTranslationX(center.x - size.getWidth() / 2f);
        view.setTranslationY(center.y - size.getHeight() / 2f);
        return view;
    }
}
