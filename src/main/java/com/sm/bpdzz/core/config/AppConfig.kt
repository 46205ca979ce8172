package com.sm.bpdzz.core.config

import android.content.Context
import com.android.base.application.BaseApp

/**
 * Values the app keeps between runs.
 */
object AppConfig {
    private const val KEY_CITY = "city_name"

    /**
     * Stored in the app's private "app_config" preferences.
     */
    private fun prefs() = BaseApp.instance().getSharedPreferences("app_config", Context.MODE_PRIVATE)

    /** The user's city as the API server named it (URL-encoded), or "" before it is known. */
    fun cityName(): String = prefs().getString(KEY_CITY, "")!!

    /**
     * apply writes to disk in the background. A read right after already sees the new value.
     */
    fun setCityname(city: String) {
        prefs().edit().putString(KEY_CITY, city).apply()
    }
}
