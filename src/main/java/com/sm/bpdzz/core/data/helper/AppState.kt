package com.sm.bpdzz.core.data.helper

import com.android.base.application.BaseApp
import com.sm.bpdzz.sys.utils.ActivityStack

object AppState {
    /**
     * Ready while the app's launcher screen is alive in this process. A screen restored without
     * it lives in a recreated process that the launcher never set up.
     */
    fun isReady(): Boolean {
        val app = BaseApp.instance()
        // With no launch intent, the app is never ready.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)?.component
            ?: return false
        // Compares class names against the activities ActivityStack holds.
        return ActivityStack.getInstance().activities.any { it.javaClass.name == launcher.className }
    }
}
