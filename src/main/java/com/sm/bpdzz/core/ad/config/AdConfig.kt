package com.sm.bpdzz.core.ad.config

/**
 * An ad type and the ad server's slot the app loads it from.
 */
class AdConfig(val type: String, val slot: String) {
    object Ads {
        fun video() = AdConfig("reward", "reward_video")

        fun fullScreen() = AdConfig("fullscreen", "fullscreen_video")

        fun screen() = AdConfig("fullscreen", "fullscreen_image")

        fun banner() = AdConfig("banner", "banner_image")

        fun image() = AdConfig("native", "native_1")
    }
}
