package com.sm.bpdzz.bus.net.remote.model;

/**
 * The API server's answer to the city check.
 */
public class VmCheckCity {
    private String city;

    public String getCity() {
        return city;
    }
}
