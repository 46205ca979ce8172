package com.sm.bpdzz.sys.channel

import com.sm.bpdzz.core.net.remote.observer.EmptyObserver
import com.sm.bpdzz.core.net.remote.service.ApiService

/**
 * Reports the app's statistics events to the API server, as EventReporter does.
 */
object EventTracker {
    fun onEvent(event: String) {
        // Nothing waits on the reply, and the null second argument is passed to postEvent as is.
        ApiService.getInstance().postEvent(event, null).subscribe(EmptyObserver())
    }
}
