package com.sm.bpdzz.core.data.helper

/**
 * Addresses of the app's H5 pages. They are served from the setting "bpdzz.h5.url" (this
 * machine by default); the app's assets hold a copy of each.
 */
object UrlProcessor {
    private fun h5Url(): String = System.getProperty("bpdzz.h5.url", "http://127.0.0.1:8080/h5/")

    fun agreement(): String = h5Url() + "user_agreement.html"

    fun privacy(): String = h5Url() + "user_privacy.html"

    fun kefu(): String = h5Url() + "kefu.html"

    /** The bundled copy of a page that failed to load from the server. */
    fun getFallbackUrl(url: String?): String = "file:///android_asset/" + url!!.substringAfterLast('/')
}
