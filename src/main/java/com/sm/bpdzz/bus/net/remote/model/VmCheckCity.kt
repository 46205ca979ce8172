package com.sm.bpdzz.bus.net.remote.model

/**
 * The API server's answer to the city check.
 */
class VmCheckCity {
    /**
     * Filled only by parsing the answer; null when the answer has no city.
     */
    private val city: String? = null

    fun getCity(): String? = city
}
