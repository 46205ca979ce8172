/*
 * load only constructs this VideoAd subclass with the slot's config, adding nothing to it. The SDK
 * request starts when the caller calls show.
 */
package com.sm.bpdzz.core.ad.type

import android.app.Activity
import com.sm.bpdzz.core.ad.config.AdConfig
import com.sm.bpdzz.core.ad.listener.VideoListener

class FullScreenAd private constructor(activity: Activity, posName: String?, listener: VideoListener, config: AdConfig) :
    VideoAd(activity, posName, listener, config) {
    companion object {
        fun load(activity: Activity, posName: String?, index: Int, listener: VideoListener, config: AdConfig) =
            FullScreenAd(activity, posName, listener, config)
    }
}
