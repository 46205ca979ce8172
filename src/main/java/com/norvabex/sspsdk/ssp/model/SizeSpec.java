/*
 * An immutable pair of a width and a height in pixels, fixed by the constructor and only read
 * afterwards.
 */
package com.norvabex.sspsdk.ssp.model;

/**
 * A width and a height in pixels.
 */
public final class SizeSpec {
    private final int width;
    private final int height;

    public SizeSpec(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
