/*
 * Reports an ApiException: it always prints the stack trace, and when showing is allowed it maps
 * the error code to tracking events and/or a toast. report returns false only when the generic
 * display message was shown; it returns true when reporting is suppressed and for each specially
 * handled code.
 */
package com.sm.app.sys.net

import com.android.base.net.exception.ApiException
import com.android.base.util.ToastUtils as ToastUtil
import com.sm.bpdzz.sys.channel.EventTracker
import java.io.PrintWriter
import java.io.StringWriter

object ErrorReporter{

    private fun writeStackTrace(apiException: ApiException) {
        try {
            val writer = StringWriter()
            val printer = PrintWriter(writer)
            apiException.printStackTrace(printer)
            printer.flush()
            printer.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun report(apiException: ApiException, canShowError : Boolean) : Boolean{
        apiException.printStackTrace()
        writeStackTrace(apiException)
        // When showing is not allowed, no event is tracked and no toast is shown.
        if(!canShowError) return true

        var hasError = true
        // For example, 1002 shows only the connectivity toast and returns true, and 1004 or 401
        // only track an event. An unlisted code such as 500 toasts getDisplayMessage() and returns
        // false.
        when(apiException.code){
            1000 ->{
                //  网络连接错误
                EventTracker.onEvent("event_http_no_net")
            }
            1001,
            1003 ->{
                EventTracker.onEvent("event_http_no_net")
                ToastUtil.show("网络错误，请稍后重试～")
            }
            1002 ->{
                ToastUtil.show("当前网络不可用，请检查网络连接")
            }
            1004 ->{
                EventTracker.onEvent("event_time_out")
            }
            401 ->{
                // 鉴权失败
                EventTracker.onEvent("event_401")
            }
            else -> {
                ToastUtil.show(apiException.getDisplayMessage())
                hasError = false
            }
        }

        return hasError
    }

}
