/*
 * Turns two ACTION_DOWN events on a view into a double-tap callback. tapCount counts the presses
 * and lastTapTime times them; both reset after a hit, and a late second press becomes the first
 * press of a new pair.
 */
package com.sm.bpdzz.views.other

import android.view.MotionEvent
import android.view.View

class DoubleTapListener(private val callback: DoubleTapCallback?) : View.OnTouchListener {
    private var tapCount = 0
    private var lastTapTime: Long = 0

    interface DoubleTapCallback {
        fun onDoubleTap()
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            tapCount++

            if (tapCount == 1) {
                lastTapTime = System.currentTimeMillis()
            } else if (tapCount == 2) {
                val currentTime = System.currentTimeMillis()
                val tapDelay = currentTime - lastTapTime

                // A second tap within 500 ms counts as a double tap; otherwise it starts a new sequence
                if (tapDelay < 500) {
                    callback?.onDoubleTap()
                    tapCount = 0
                    lastTapTime = 0
                } else {
                    lastTapTime = currentTime
                    tapCount = 1
                }
            }
        }
        // Returning true consumes every event, so the view's own click handling never sees these
        // touches.
        return true
    }
}
