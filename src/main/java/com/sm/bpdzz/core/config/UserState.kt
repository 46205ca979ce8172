package com.sm.bpdzz.core.config

import android.content.Context
import com.android.base.application.BaseApp

/**
 * The user's progress through the app, kept between runs.
 */
object UserState {
    private const val KEY_NEW_USER = "new_user"

    private fun prefs() = BaseApp.instance().getSharedPreferences("user_state", Context.MODE_PRIVATE)

    /** True until the game reports the new-user guide done. */
    var isNewUser: Boolean
        get() = prefs().getBoolean(KEY_NEW_USER, true)
        set(value) {
            // apply writes to disk in the background. A read right after already sees the new
            // value.
            prefs().edit().putBoolean(KEY_NEW_USER, value).apply()
        }
}
