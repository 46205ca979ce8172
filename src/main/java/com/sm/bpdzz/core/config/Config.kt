package com.sm.bpdzz.core.config

/**
 * The app's settings (system properties), with their defaults.
 */
object Config {
    /**
     * Shown when a video ad is not ready. This is fixed text, not a setting.
     */
    fun videoErrorMessage(): String = "视频还没准备好，请稍后再试"

    /** The key of the app's QQ group (setting "bpdzz.qq.group.key"); null when none is set. */
    fun qqGroupKey(): String? = System.getProperty("bpdzz.qq.group.key")
}
