package com.cydelor.editor.crop.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/** Where a bitmap lies inside a crop view. */
public class CropUtil {

    /**
     * The rectangle, in view pixels, that the bitmap fills when it is fitted (whole, centred,
     * aspect kept) into the view less {@code padding} on each side. An empty rect when the bitmap
     * is missing or the view has no room yet.
     */
    public static Rect getDisplayedRect(Bitmap bitmap, View view, int padding) {
        return getDisplayedRect(bitmap == null || bitmap.isRecycled() ? 0 : bitmap.getWidth(),
                bitmap == null || bitmap.isRecycled() ? 0 : bitmap.getHeight(),
                view.getWidth(), view.getHeight(), padding);
    }

    static Rect getDisplayedRect(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight, int padding) {
        int availW = viewWidth - 2 * padding;
        int availH = viewHeight - 2 * padding;
        if (bitmapWidth <= 0 || bitmapHeight <= 0 || availW <= 0 || availH <= 0) {
            return new Rect();
        }
        float scale = Math.min(availW / (float) bitmapWidth, availH / (float) bitmapHeight);
        int w = Math.round(bitmapWidth * scale);
        int h = Math.round(bitmapHeight * scale);
        int left = padding + (availW - w) / 2;
        int top = padding + (availH - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
