package com.android.base.util;

import android.app.Activity;
import android.view.View;

import com.sm.bpdzz.R;
import com.sm.bpdzz.bus.view.ActionBarView;

/**
 * Drives the ActionBarView (id action_bar) of a screen's layout.
 */
public class ActionBarHelper {
    private final ActionBarView actionBarView;

    private ActionBarHelper(ActionBarView actionBarView) {
        this.actionBarView = actionBarView;
    }

    /** Returns null when the screen's layout has no ActionBarView. */
    public static ActionBarHelper create(Activity activity) {
        View view = activity.findViewById(R.id.action_bar);
        // Also rejects a missing id and a view of another type under the same id.
        return view instanceof ActionBarView ? new ActionBarHelper((ActionBarView) view) : null;
    }

    /**
     * Only reachable on a helper from create, so actionBarView is never null here.
     */
    public void setBackIcon(int resId) {
        actionBarView.setBackIcon(resId);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        actionBarView.setOnBackClickListener(listener);
    }
}
