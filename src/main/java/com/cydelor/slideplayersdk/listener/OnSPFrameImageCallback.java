package com.cydelor.slideplayersdk.listener;

import android.graphics.Bitmap;

/** Gets the picture of the slide at a time (ms), or null when it could not be drawn. */
public interface OnSPFrameImageCallback {
    void onSPFrameImage(long timeMs, Bitmap bitmap);
}
