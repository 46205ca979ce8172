package com.sm.bpdzz.core.ad.event

import com.sm.bpdzz.core.net.remote.observer.EmptyObserver
import com.sm.bpdzz.core.net.remote.service.ApiService

object EventReporter {
    /** Sends an event with its type to the API server. */
    fun report(event: String, type: Int) {
        // The type is sent as decimal text. The answer and any failure are ignored.
        ApiService.getInstance().postEvent(event, type.toString()).subscribe(EmptyObserver())
    }
}
