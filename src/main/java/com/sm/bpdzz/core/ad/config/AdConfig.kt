package com.sm.bpdzz.core.ad.config

/**
 * The ad server's slot the app loads an ad from.
 */
class AdConfig(val slot: String) {
    /**
     * The slots the app uses. Each call makes a new AdConfig.
     */
    object Ads {
        fun video() = AdConfig("reward_video")

        fun fullScreen() = AdConfig("fullscreen_video")

        fun screen() = AdConfig("fullscreen_image")

        fun banner() = AdConfig("banner_image")

        fun image() = AdConfig("native_1")
    }
}
