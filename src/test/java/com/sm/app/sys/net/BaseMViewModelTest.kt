/*
 * Robolectric tests for error handling in BaseMViewModel and ErrorReporter, against a local API
 * server whose url is passed through the bpdzz.api.url system property. A failing launchUI block
 * must post an error with code 1004 and send event_time_out without a toast. report is checked
 * code by code for its return value, the event it posts and the toast it shows. The events helper
 * waits until the server has enough POST /api/event hits and returns their names sorted.
 */
package com.sm.app.sys.net

import com.alibaba.fastjson.JSON
import com.android.base.net.exception.ApiException
import com.norvabex.sspsdk.VideoTests
import host.ApiServer
import java.net.SocketTimeoutException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseMViewModelTest {
    /**
     * Set when each test instance is created and cleared in stopServer, so every test gets its own
     * server url.
     */
    private val api = ApiServer.start().also { System.setProperty("bpdzz.api.url", it.url()) }

    @After
    fun stopServer() {
        api.stop()
        System.clearProperty("bpdzz.api.url")
    }

    /** The names of the events the API server got, in name order, once it got count of them. */
    private fun events(count: Int): List<String> {
        VideoTests.runUntil({ api.hits("POST /api/event").size >= count }, 100)
        // Each hit holds JSON after "/api/event " with a name field; sorting makes the comparison
        // independent of arrival order.
        return api.hits("POST /api/event").map { JSON.parseObject(it.substringAfter("/api/event ")).getString("name") }.sorted()
    }

    @Test
    fun failingBlockPostsConvertedErrorAndReportsIt() {
        val model = BaseMViewModel()
        model.launchUI { throw SocketTimeoutException("slow") }
        assertEquals(1004, model.error.value!!.code)
        assertEquals(listOf("event_time_out"), events(1))
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reportTracksOrToastsPerCode() {
        fun report(code: Int, message: String = "服务器开小差了") = ErrorReporter.report(ApiException(code, message, null), true)
        assertTrue(report(1000))
        assertTrue(report(401))
        assertNull(ShadowToast.getTextOfLatestToast())
        // Codes 1000 and 401 post events but show no toast; sorted, the events read event_401 and
        // event_http_no_net.
        assertEquals(listOf("event_401", "event_http_no_net"), events(2))

        assertTrue(report(1003))
        assertEquals("网络错误，请稍后重试～", ShadowToast.getTextOfLatestToast())
        assertTrue(report(1002))
        assertEquals("当前网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast())
        assertFalse(report(500))
        // Code 500 returns false and toasts the exception's own message, which here is the default
        // argument.
        assertEquals("服务器开小差了", ShadowToast.getTextOfLatestToast())
        // Across 1003, 1002 and 500 only one more event arrives, another event_http_no_net.
        assertEquals(listOf("event_401", "event_http_no_net", "event_http_no_net"), events(3))

        assertTrue(ErrorReporter.report(ApiException(1002, "x", null), false))
        // With false as the second argument no toast is shown, so the count stays at 3, from the
        // reports for 1003, 1002 and 500.
        assertEquals(3, ShadowToast.shownToastCount())
    }
}
