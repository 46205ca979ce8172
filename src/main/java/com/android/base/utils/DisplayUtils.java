/*
 * Screen metrics read from the application's resources, plus a visibility helper.
 */
package com.android.base.utils;

import android.view.View;

import com.android.base.application.BaseApp;

public class DisplayUtils {
    /** Pixels to dp, rounded. */
    public static int dp(int px) {
        // Float division, then rounding: 300 px at density 2.75 gives 109.09, so 109 dp.
        return Math.round(px / BaseApp.instance().getResources().getDisplayMetrics().density);
    }

    /** The screen width in pixels. */
    public static int screenWidth() {
        return BaseApp.instance().getResources().getDisplayMetrics().widthPixels;
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
