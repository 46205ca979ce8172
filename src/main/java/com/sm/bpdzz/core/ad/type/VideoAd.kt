package com.sm.bpdzz.core.ad.type

import android.app.Activity
import com.android.base.util.ToastUtils
import com.meltezo.adsdkgroup.AdSdkManager
import com.meltezo.adsdkgroup.model.CAdData
import com.sm.bpdzz.core.ad.config.AdConfig
import com.sm.bpdzz.core.ad.listener.VideoListener

/**
 * A video ad (rewarded or full screen) loaded and shown over an activity through AdSdkManager.
 * A close after the video played through is not reported again.
 */
open class VideoAd(
    private val activity: Activity,
    private val posName: String?,
    private val listener: VideoListener,
    private val config: AdConfig
) {
    /**
     * Both blocks are optional. An event with no block set is dropped.
     */
    private var failed: ((String) -> Unit)? = null
    private var closed: (() -> Unit)? = null

    fun onFailed(block: (String) -> Unit) {
        failed = block
    }

    fun onClosed(block: () -> Unit) {
        closed = block
    }

    /** Loads and shows the ad; a tip, when given, is toasted as it starts. */
    fun show(tip: String) {
        // Kept per show call, so each showing tracks its own completion.
        var complete = false
        AdSdkManager.getInstance().load(activity, config.slot, posName, object : AdSdkManager.AdListener {
            override fun onLoaded(ad: CAdData) {
                // An empty tip shows no toast.
                if (tip.isNotEmpty()) ToastUtils.show(tip)
            }

            override fun onClosed(clicked: Boolean) {
                // Once the video played through, videoComplete has already reported the end, so
                // the close is not passed on.
                if (!complete) closed?.invoke()
            }

            override fun onVideoComplete(time: Int) {
                complete = true
                listener.videoComplete(time)
            }

            override fun onFailed(message: String) {
                failed?.invoke(message)
            }
        })
    }
}
