package com.sm.bpdzz.core.logic.user

import android.content.Context
import com.android.base.application.BaseApp

/**
 * The signed-in user: the login token the app keeps between runs ("user" preferences, "token").
 */
class UserManager private constructor() {
    private fun prefs() = BaseApp.instance().getSharedPreferences("user", Context.MODE_PRIVATE)

    /**
     * Read from preferences on every call. The User returned is a snapshot.
     */
    fun getUser(): User = User(prefs().getString(KEY_TOKEN, null))

    /** Keeps the token the API server gave for a sign-in. */
    fun login(token: String) {
        // apply writes to disk in the background. getUser right after already sees the token.
        prefs().edit().putString(KEY_TOKEN, token).apply()
    }

    fun logout() {
        // After this, getUser has a null token.
        prefs().edit().remove(KEY_TOKEN).apply()
    }

    class User(val token: String?) {
        /**
         * A null or empty token counts as signed out.
         */
        val isLogin: Boolean
            get() = !token.isNullOrEmpty()
    }

    companion object {
        private const val KEY_TOKEN = "token"
        private val instance = UserManager()

        fun getInstance(): UserManager = instance
    }
}
