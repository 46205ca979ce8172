package com.sm.bpdzz.sys.utils

import android.os.Handler
import android.os.Looper

/**
 * Debounces taps: the listener runs once taps have stopped for DELAY ms; each new tap replaces the
 * waiting listener, so a burst of taps runs only the last one, once.
 */
class FunctionUtil {
    /**
     * Tied to the main looper, so the listener always runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var listener: ClickListener? = null
    /**
     * A single Runnable instance, so removeCallbacks can find the pending run and drop it.
     */
    private val fire = Runnable { listener?.onClick() }

    fun setOnClickListener(listener: ClickListener) {
        this.listener = listener
        // E.g. taps at 0, 200 and 400 ms run only the listener set at 400 ms, once, at 900 ms.
        handler.removeCallbacks(fire)
        handler.postDelayed(fire, DELAY)
    }

    interface ClickListener {
        fun onClick()
    }

    companion object {
        const val DELAY = 500L
    }
}
