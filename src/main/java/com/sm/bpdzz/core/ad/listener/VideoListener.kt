package com.sm.bpdzz.core.ad.listener

/**
 * Hears a video ad's end: played through (its length in seconds), or skipped.
 */
open class VideoListener {
    /**
     * Empty defaults, so a listener overrides only the events it needs.
     */
    open fun videoComplete(time: Int) {}

    open fun videoSkipped() {}
}
