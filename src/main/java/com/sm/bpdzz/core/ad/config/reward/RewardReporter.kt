package com.sm.bpdzz.core.ad.config.reward

import com.android.base.net.exception.ApiException
import com.sm.bpdzz.core.net.remote.observer.ResponseObserver
import com.sm.bpdzz.core.net.remote.service.ApiService

object RewardReporter {
    /** Reports a watched rewarded video; the callback gets the server's reward, or null when the report failed. */
    fun report(params: Map<String, Any?>, callback: (Any?) -> Unit) {
        // With no disposables, the report is tied to no screen and runs to its end.
        ApiService.getInstance().reportReward(params).subscribe(object : ResponseObserver<Any>(null) {
            override fun onSuccess(data: Any) = callback(data)

            // Any failure, whatever its error, reaches the callback as null.
            override fun onFailure(error: ApiException?) = callback(null)
        })
    }
}
