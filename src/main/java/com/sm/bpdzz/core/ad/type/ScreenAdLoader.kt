/*
 * Callers register the onLoaded, onClosed and onFailed blocks, then call show. show starts the SDK
 * load and forwards each event to whichever block is stored when that event fires. Video
 * completion is ignored here.
 */
package com.sm.bpdzz.core.ad.type

import android.app.Activity
import com.meltezo.adsdkgroup.AdSdkManager
import com.meltezo.adsdkgroup.model.CAdData
import com.sm.bpdzz.core.ad.config.AdConfig

/**
 * An interstitial ("screen") ad, loaded and shown over an activity through AdSdkManager.
 */
class ScreenAdLoader private constructor(
    private val activity: Activity,
    private val posName: String?,
    private val config: AdConfig
) {
    /**
     * One block per event, and registering again replaces it. While a slot is null, its event is
     * dropped.
     */
    private var loaded: ((CAdData?) -> Unit)? = null
    private var closed: ((Boolean) -> Unit)? = null
    private var failed: ((String?) -> Unit)? = null

    fun onLoaded(block: (CAdData?) -> Unit) {
        loaded = block
    }

    /** The block hears whether the ad was clicked through before it closed. */
    fun onClosed(block: (Boolean) -> Unit) {
        closed = block
    }

    fun onFailed(block: (String?) -> Unit) {
        failed = block
    }

    fun show() {
        // Each call starts a fresh SDK load with a new listener.
        AdSdkManager.getInstance().load(activity, config.slot, posName, object : AdSdkManager.AdListener {
            override fun onLoaded(ad: CAdData) {
                loaded?.invoke(ad)
            }

            override fun onClosed(clicked: Boolean) {
                closed?.invoke(clicked)
            }

            override fun onVideoComplete(time: Int) {}

            override fun onFailed(message: String) {
                failed?.invoke(message)
            }
        })
    }

    companion object {
        /**
         * Only constructs the loader; the SDK is not contacted until show.
         */
        fun load(activity: Activity, posName: String?, index: Int, config: AdConfig, width: Int, height: Int) =
            ScreenAdLoader(activity, posName, config)
    }
}
