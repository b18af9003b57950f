/*
 * Records only the width and height of a Bitmap or Drawable in a serializable holder; ViewInfo
 * keeps one as its mBitmapInfo.
 */
package com.cydelor.challenge.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class BitmapInfo implements Serializable {

    private static final long serialVersionUID = 1843805167473968953L;
    public int mBitmapWidth;
    public int mBitmapHeight;

    public BitmapInfo() {

    }

    public static BitmapInfo create(Bitmap bitmap) {
        return new BitmapInfo(bitmap.getWidth(), bitmap.getHeight());
    }

    public BitmapInfo(int mBitmapWidth, int mBitmapHeight) {
        this.mBitmapWidth = mBitmapWidth;
        this.mBitmapHeight = mBitmapHeight;
    }

    /**
     * A drawable without an intrinsic size reports -1 for both, so the result then carries -1
     * rather than a real size.
     */
    public static BitmapInfo create(Drawable drawable) {
        return new BitmapInfo(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
}
