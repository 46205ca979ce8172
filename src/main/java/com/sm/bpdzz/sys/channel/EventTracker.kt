package com.sm.bpdzz.sys.channel

import com.android.base.util.LogUtils

/**
 * Reports the app's statistics events. No statistics SDK is in this build: events go to the log.
 */
object EventTracker {
    fun onEvent(event: String) {
        LogUtils.log("EventTracker onEvent ", event)
    }
}
