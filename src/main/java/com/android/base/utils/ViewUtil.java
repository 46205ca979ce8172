package com.android.base.utils;

import android.view.View;

/**
 * Small view helpers: a typed child lookup and visibility changes.
 */
public class ViewUtil {

    /**
     * Finds the view with the given id under view; null when view is null or holds no such id.
     */
    public static <T extends View> T findView(View view, int id) {
        // T is taken from the caller. A view of another type fails with ClassCastException at the
        // caller's assignment.
        return view == null ? null : view.<T>findViewById(id);
    }

    public static void gone(View view) {
        if (view != null) view.setVisibility(View.GONE);
    }
}
