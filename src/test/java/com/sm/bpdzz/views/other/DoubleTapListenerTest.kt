/*
 * Sends synthetic touch events to a plain View whose touch listener is a DoubleTapListener, and
 * counts how many times its callback fires. Two taps in quick succession count as a double tap. A
 * gap of 520 ms is too long, so the second tap instead starts a new pair.
 */
package com.sm.bpdzz.views.other

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DoubleTapListenerTest {
    private val view = View(RuntimeEnvironment.getApplication())
    private var taps = 0

    init {
        view.setOnTouchListener(DoubleTapListener(object : DoubleTapListener.DoubleTapCallback {
            override fun onDoubleTap() {
                taps++
            }
        }))
    }

    /**
     * A tap is a DOWN then an UP, each stamped with the current uptime, so the only timing the
     * listener sees comes from the real time between calls.
     */
    private fun tap() {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0f, 0f, 0))
        }
    }

    @Test
    fun twoQuickTapsCallBackAndTwoSlowTapsDoNot() {
        tap()
        // The first pair counts once; the third tap below then starts a fresh pair.
        tap()
        assertEquals(1, taps)
        tap()
        // 520 ms of real sleep between taps is longer than the listener accepts for a double tap,
        // so the count stays at 1.
        Thread.sleep(520)
        tap()
        assertEquals(1, taps)
        // The slow second tap starts a new pair, so one more quick tap completes it.
        tap()
        assertEquals(2, taps)
    }
}
