/*
 * IntentService that calls performInit on its worker thread only for intents whose action is
 * ACTION_INIT. Other actions and null intents do nothing.
 */
package com.sm.bpdzz.sys.component.service

import android.app.IntentService
import android.content.Intent
import com.android.base.util.LogUtils as Logger

/**
 * <pre>
 *     desc   : 初始化服务
 * </pre>
 */
class InitializeService : IntentService("InitializeService") {
    private fun performInit() {
        // 自定义初始化操作
        Logger.log("初始化了吧")
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val action = intent.action
            if (ACTION_INIT == action) {
                performInit()
            }
        }
    }

    companion object {
        /**
         * Senders must set this exact action string, or the intent is ignored.
         */
        const val ACTION_INIT = "com.ch.dragon.component.service.action.INIT"
    }
}
