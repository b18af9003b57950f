/*
 * Holds a fixed pixel width and height, readable as fields or through getters, and printed as for
 * example "1080x1920".
 */
package com.cydelor.util;

/** A screen size in pixels. */
public class ScreenSize {
    public final int width;
    public final int height;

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
