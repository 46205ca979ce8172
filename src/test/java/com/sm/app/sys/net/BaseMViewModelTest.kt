package com.sm.app.sys.net

import com.android.base.net.exception.ApiException
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseMViewModelTest {
    private fun events() = ShadowLog.getLogsForTag("bpdzz").map { it.msg }
        .filter { it.startsWith("EventTracker onEvent ") }.map { it.removePrefix("EventTracker onEvent ") }

    @Test
    fun failingBlockPostsConvertedErrorAndReportsIt() {
        val model = BaseMViewModel()
        model.launchUI { throw SocketTimeoutException("slow") }
        assertEquals(1004, model.error.value!!.code)
        assertEquals(listOf("event_time_out"), events())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reportTracksOrToastsPerCode() {
        fun report(code: Int, message: String = "服务器开小差了") = ErrorReporter.report(ApiException(code, message, null), true)
        assertTrue(report(1000))
        assertTrue(report(401))
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("event_http_no_net", "event_401"), events())

        assertTrue(report(1003))
        assertEquals("网络错误，请稍后重试～", ShadowToast.getTextOfLatestToast())
        assertTrue(report(1002))
        assertEquals("当前网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast())
        assertFalse(report(500))
        assertEquals("服务器开小差了", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("event_http_no_net", "event_401", "event_http_no_net"), events())

        assertTrue(ErrorReporter.report(ApiException(1002, "x", null), false))
        assertEquals(3, ShadowToast.shownToastCount())
    }
}
