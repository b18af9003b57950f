/*
 * Stateless ratio helpers, where a ratio is width over height, so heightFromRatio divides and
 * widthFromRatio multiplies. A zero-height rect in aspectRatioOf gives infinity or NaN, not an
 * exception.
 */
package com.cydelor.editor.crop.util;

import android.graphics.Rect;

/** Width, height and ratio sums of the crop window. */
public class CropMath {

    public static float aspectRatioOf(Rect rect) {
        return (float) rect.width() / rect.height();
    }

    public static float widthFromRatio(float top, float bottom, float targetAspectRatio) {
        return (bottom - top) * targetAspectRatio;
    }

    public static float heightFromRatio(float left, float right, float targetAspectRatio) {
        return (right - left) / targetAspectRatio;
    }
}
