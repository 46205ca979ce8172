package com.sm.bpdzz.core.logic.common

import android.content.Context
import android.provider.Settings
import com.alibaba.fastjson.JSONObject
import com.android.base.application.BaseApp
import com.sm.bpdzz.core.logic.user.UserManager
import com.sm.bpdzz.core.net.remote.service.ApiService

/**
 * The common parameters the game gets with its answers: device, app version, API address and the
 * user's token. Keys the bridge puts in stay for later answers.
 */
class ParamStore private constructor(context: Context) {
    /**
     * Insertion order is kept, so the JSON lists keys in the order they were first put.
     */
    private val params = LinkedHashMap<String, String>()

    init {
        // A missing ANDROID_ID is sent as "".
        params["deviceId"] = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // A null versionName is sent as "".
        params["version"] = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        // Read once, when the store is made. A later change to the setting is not seen here.
        params["apiUrl"] = ApiService.baseUrl()
    }

    /**
     * A later put replaces the earlier value for its key; "product" holds whichever of useDefault
     * or useClip ran last.
     */
    fun put(key: String, value: String) {
        params[key] = value
    }

    /** The parameters of the game app itself. */
    fun useDefault() = put("product", "app")

    /** The parameters of the clip app. */
    fun useClip() = put("product", "clip")

    /**
     * Built from a copy, so later puts do not change a JSONObject already handed out.
     */
    fun toJson(): JSONObject = JSONObject(LinkedHashMap<String, Any>(params))

    companion object {
        // One store per process, made on the first current() call.
        private var store: ParamStore? = null

        /** The app's store with the current token; null before the app is created. */
        fun current(): ParamStore? {
            val app = BaseApp.instance() ?: return null
            val current = store ?: ParamStore(app).also { store = it }
            // Refreshed on every call, so a sign-in or sign-out shows in the next answer. A
            // signed-out user has "".
            current.put("token", UserManager.getInstance().getUser().token ?: "")
            return current
        }
    }
}
