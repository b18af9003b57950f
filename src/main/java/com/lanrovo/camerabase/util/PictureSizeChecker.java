package com.lanrovo.camerabase.util;

import android.content.Context;

/**
 * Whether a camera picture size can be used: it must fit in memory as a decoded ARGB bitmap
 * (with the rotation the sensor needs) within a quarter of the app's heap.
 */
public final class PictureSizeChecker {
    private static final PictureSizeChecker INSTANCE = new PictureSizeChecker();

    private int cameraOrientation;

    private PictureSizeChecker() {
    }

    public static PictureSizeChecker getInstance() {
        return INSTANCE;
    }

    public void setCameraOrientation(int orientation) {
        cameraOrientation = orientation;
    }

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    public boolean isSizeSupported(Context context, int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        long bytes = (long) width * height * 4L;
        // A picture that has to be turned is held twice while it is rotated.
        if (cameraOrientation % 180 != 0) {
            bytes *= 2;
        }
        return bytes <= Runtime.getRuntime().maxMemory() / 4;
    }
}
