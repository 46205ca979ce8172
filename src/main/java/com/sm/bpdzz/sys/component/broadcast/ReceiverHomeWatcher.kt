/*
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and, when the reason extra is "homekey",
 * calls onHomeKey on every listener in a static list. The other reasons fall into empty branches.
 */
package com.sm.bpdzz.sys.component.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.android.base.helper.TextHelper

class ReceiverHomeWatcher : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
            //表示按了home键,程序直接进入到后台
            val reason = intent.getStringExtra("reason")
            // A broadcast with a missing or empty reason ends here.
            if (TextHelper.isEmpty(reason)) return

            when (reason) {
                "homekey" -> {
                    for (homeKeyListener in homeKeyListeners) {
                        homeKeyListener.onHomeKey()
                    }
                }
                "recentapps", "assist", "lock" -> {
                }
                else -> {
                }
            }
        }
    }

    interface HomeKeyListener {
        fun onHomeKey()
    }

    companion object {
        /**
         * Static, so the same listeners are seen by every receiver instance.
         */
        private val homeKeyListeners = mutableListOf<HomeKeyListener>()
    }
}
