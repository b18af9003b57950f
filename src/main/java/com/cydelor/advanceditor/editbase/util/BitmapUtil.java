package com.cydelor.advanceditor.editbase.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Bitmap helpers of the editors. */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** Frees the bitmap's pixels unless it is null or already freed. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The bitmap turned clockwise by degrees; the same bitmap when there is nothing to turn. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
