/*
 * Each public method builds a map of the event type plus its named fields and posts it through
 * track. Null values stay in the map, and EmptyObserver discards the answer or failure.
 */
package com.sm.bpdzz.core.logic.common.track

import com.sm.bpdzz.core.net.remote.observer.EmptyObserver
import com.sm.bpdzz.core.net.remote.service.ApiService

/**
 * Sends page views and element clicks to the API server's tracking endpoint.
 */
object SensorTracker {
    fun trackPageView(pageName: String?, elementUri: String?) {
        track("page_view", "page_name" to pageName, "element_uri" to elementUri)
    }

    fun trackElement(elementPage: String?, elementName: String?, elementUri: String?) {
        track("element_click", "element_page" to elementPage, "element_name" to elementName, "element_uri" to elementUri)
    }

    /**
     * Same as trackElement, with element_uri sent as null.
     */
    fun trackClick(elementPage: String?, elementName: String?) = trackElement(elementPage, elementName, null)

    private fun track(type: String, vararg fields: Pair<String, String?>) {
        // The spread places "type" first, followed by the fields in the order given.
        ApiService.getInstance().track(mapOf("type" to type, *fields)).subscribe(EmptyObserver())
    }
}
