/*
 * Robolectric tests for the shared screen behaviour of two activities. PluginActivity, built from
 * the app's launcher intent, must finish at once and stay out of ActivityStack when it is not the
 * task root, and must stay and be stacked when it is. BrowserActivity is checked while alive for
 * stacking, an active LiveData observer tied to its lifecycle, the full-screen layout flag and a
 * back icon that finishes it. After destroy it must be gone from the stack and the observer
 * removed.
 */
package com.sm.bpdzz.bus.page.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;

import com.sm.bpdzz.R;
import com.sm.bpdzz.bus.page.browser.BrowserActivity;
import com.sm.bpdzz.bus.view.ActionBarView;
import com.sm.bpdzz.sys.utils.ActivityStack;

import org.cocos2dx.javascript.bridge.PluginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /** The launcher, the game host, started as the launcher starts it. */
    private static ActivityController<PluginActivity> launch(boolean taskRoot) {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent gives the activity the intent it receives on a real
        // start from the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class, launcher);
        // Task root is set on the shadow before setup, so the activity sees it from its first
        // lifecycle callback.
        shadowOf(controller.get()).setIsTaskRoot(taskRoot);
        return controller.setup();
    }

    @Test
    public void splashReentryFinishesItselfAndFirstStartStays() {
        PluginActivity again = launch(false).get();
        assertTrue(again.isFinishing());
        assertFalse(ActivityStack.getInstance().getActivities().contains(again));

        PluginActivity first = launch(true).get();
        assertFalse(first.isFinishing());
        assertTrue(ActivityStack.getInstance().getActivities().contains(first));
    }

    @Test
    public void screenIsStackedAndObservedWhileAliveWithImmersionBarAndBackIcon() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowserActivity activity = controller.get();
        MutableLiveData<String> data = new MutableLiveData<>();
        data.observe(activity, value -> { });
        // An observer bound to a started activity counts as active.
        assertTrue(data.hasActiveObservers());
        assertTrue(ActivityStack.getInstance().getActivities().contains(activity));
        // ImmersionBar lays the screen out full-screen
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        // ANDing the decor's ui flags with SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN must give a non-zero
        // result.
        assertNotEquals(0, ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        activity.actionbar(true);
        ActionBarView bar = activity.findViewById(R.id.action_bar);
        // The back icon is the first child of the action bar.
        ImageView back = (ImageView) bar.getChildAt(0);
        // The shadow records the resource id the drawable was created from.
        assertEquals(R.mipmap.icon_back, shadowOf(back.getDrawable()).getCreatedFromResId());
        back.performClick();
        assertTrue(activity.isFinishing());

        // Driving the lifecycle through to destroy must remove the activity from the stack and let
        // LiveData drop the observer.
        controller.pause().stop().destroy();
        assertFalse(ActivityStack.getInstance().getActivities().contains(activity));
        assertFalse(data.hasObservers());
    }
}
