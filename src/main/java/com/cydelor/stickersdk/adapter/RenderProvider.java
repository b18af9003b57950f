package com.cydelor.stickersdk.adapter;

import android.graphics.Bitmap;

/** Gets each captured photo, whether it was mirrored, and the rotation it is shown at. */
public interface RenderProvider {
    void render(Bitmap bitmap, boolean front, int rotation);
}
