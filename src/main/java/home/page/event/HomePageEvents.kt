package home.page.event

import com.sm.bpdzz.core.logic.common.track.SensorTracker

object HomePageEvents {
    /** The game shows its home page: tracked as a page view. */
    fun onHomePage() {
        // Each call reports one view under this name and route.
        SensorTracker.trackPageView("首页", "ne://home_page")
    }
}
