package com.norvabex.sspsdk.constant;

/**
 * Ad formats the SSP serves; the name is the "type" parameter of an ad request.
 */
public enum AdType {
    BANNER("banner"),
    FULL_SCREEN("fullscreen"),
    REWARD("reward"),
    ROLL("roll"),
    SPLASH("splash"),
    NATIVE("native");

    /**
     * The wire value, not name(): FULL_SCREEN is sent as "fullscreen".
     */
    private final String name;

    AdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
