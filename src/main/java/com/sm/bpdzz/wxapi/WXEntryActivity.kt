package com.sm.bpdzz.wxapi

import android.app.Activity
import android.os.Bundle
import com.android.base.net.exception.ApiException
import com.android.base.util.ToastUtils
import com.sm.bpdzz.core.logic.user.UserManager
import com.sm.bpdzz.core.net.remote.observer.ResponseObserver
import com.sm.bpdzz.core.net.remote.service.ApiService

/**
 * WeChat's answer to the app's sign-in request: WeChat opens this screen with an authorisation
 * code, which the API server exchanges for the user's token. Without a code no one signs in.
 */
class WXEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val code = intent.getStringExtra(EXTRA_CODE)
        // A missing or empty code closes the screen at once, and no request is sent.
        if (code.isNullOrEmpty()) {
            finish()
            return
        }
        ApiService.getInstance().login(code).subscribe(object : ResponseObserver<String>(null) {
            override fun onSuccess(data: String) {
                UserManager.getInstance().login(data)
                // Both outcomes call finish, so the screen never stays open after the reply.
                finish()
            }

            override fun onFailure(error: ApiException?) {
                // A failure shows a login-failed toast and signs no one in.
                ToastUtils.show("登录失败")
                finish()
            }
        })
    }

    companion object {
        const val EXTRA_CODE = "code"
    }
}
