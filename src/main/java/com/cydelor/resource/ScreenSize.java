/*
 * Holds a width and height in pixels that cannot change after construction; toString joins them
 * with an x, so 1080 by 1920 prints as 1080x1920.
 */
package com.cydelor.resource;

/** A screen size in pixels. */
public class ScreenSize {
    private final int width;
    private final int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
