package com.sm.bpdzz.core.app

import android.content.Intent
import com.android.base.application.BaseApp

object RestoreHandler {
    /**
     * A screen was restored; when the app state is not ready the app starts again from its
     * launcher screen in a fresh task.
     */
    fun onRestore(notReady: Boolean) {
        if (!notReady) return
        val app = BaseApp.instance()
        // With no launcher activity, nothing is started.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: return
        // CLEAR_TASK with NEW_TASK drops the restored screens' task. NEW_TASK is also needed to
        // start from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        app.startActivity(intent)
    }
}
