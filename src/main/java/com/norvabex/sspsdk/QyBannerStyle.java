/*
 * Pairs each banner layout with the aspect ratios for its image cover and its video cover.
 */
package com.norvabex.sspsdk;

/**
 * Banner layouts; each gives the cover's dimension ratio for images and for videos.
 */
public enum QyBannerStyle {
    QYBANNER_FULL("16:9", "16:9"),
    /**
     * Only the strip differs, and only for images: 32:5 means a 320-pixel-wide cover is 50 pixels
     * high.
     */
    QYBANNER_STRIP("32:5", "16:9"),
    QYBANNER_TITLEBELOW("16:9", "16:9"),
    QYBANNER_TITLEABOVE("16:9", "16:9"),
    QYBANNER_TITLEIN("16:9", "16:9"),
    QYBANNER_TITLEBUTTON("16:9", "16:9");

    private final String imageRadio;
    private final String videoRadio;

    QyBannerStyle(String imageRadio, String videoRadio) {
        this.imageRadio = imageRadio;
        this.videoRadio = videoRadio;
    }

    public String getImageRadio() {
        return imageRadio;
    }

    public String getVideoRadio() {
        return videoRadio;
    }
}
