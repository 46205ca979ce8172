package com.sm.bpdzz.core.logic.common

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.sm.bpdzz.R

/**
 * Shares the app's invitation text: to WeChat chats ("wechat"), WeChat Moments ("moment"), or
 * through the app the user picks (any other channel).
 */
class ShareManager private constructor() {
    fun share(activity: Activity?, channel: String) {
        // With no activity there is nothing to share from, so nothing happens.
        if (activity == null) return
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, activity.getString(R.string.app_name)))
        // Any other channel leaves the component null.
        when (channel) {
            "wechat" -> intent.component = ComponentName(WECHAT, "com.tencent.mm.ui.tools.ShareImgUI")
            "moment" -> intent.component = ComponentName(WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI")
        }
        // A named WeChat screen is started directly. Otherwise the user picks the app from the
        // chooser.
        activity.startActivity(if (intent.component == null) Intent.createChooser(intent, null) else intent)
    }

    companion object {
        const val WECHAT = "com.tencent.mm"
        /**
         * One shared instance for the process.
         */
        private val instance = ShareManager()

        fun getInstance(): ShareManager = instance
    }
}
