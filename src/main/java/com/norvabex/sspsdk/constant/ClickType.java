package com.norvabex.sspsdk.constant;

/**
 * What a click on an ad does; the ad server sends the constant's name as "clickType".
 */
public enum ClickType {
    UNKNOWN,
    DEFAULT,
    DIRECT_DOWNLOAD,
    DEEPLINK;

    /**
     * The match ignores case; a null, empty or unknown name gives UNKNOWN.
     */
    public static ClickType of(String name) {
        for (ClickType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
