/*
 * A mutable width and height with value equality. Because equals and hashCode read the public
 * fields, changing a Size held as a hash key breaks lookups. isZero is true when either side is 0.
 */
package com.lanrovo.camerabase.base;

/** A width and height in pixels; both fields may be set in place. */
public class Size {
    public int mWidth;
    public int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isZero() {
        return mWidth == 0 || mHeight == 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).mWidth == mWidth && ((Size) o).mHeight == mHeight;
    }

    @Override
    public int hashCode() {
        // For example, 1920x1080 hashes to 1920 * 31 + 1080 = 60600.
        return mWidth * 31 + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
