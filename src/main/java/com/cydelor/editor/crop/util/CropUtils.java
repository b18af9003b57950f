package com.cydelor.editor.crop.util;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.cydelor.editor.crop.cropwindow.handle.Handle;

/** Which grip of the crop window a touch takes. */
public class CropUtils {

    /** How far from a corner or side (24 dp) a touch still takes it. */
    public static float getTouchTolerance(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
    }

    /** A corner first, then a side, then the inside of the window; null outside all of them. */
    public static Handle findHandle(float x, float y, float left, float top, float right, float bottom,
                                    float tolerance) {
        boolean nearLeft = Math.abs(x - left) <= tolerance;
        boolean nearRight = Math.abs(x - right) <= tolerance;
        boolean nearTop = Math.abs(y - top) <= tolerance;
        boolean nearBottom = Math.abs(y - bottom) <= tolerance;
        if (nearLeft && nearTop) {
            return Handle.TOP_LEFT;
        } else if (nearRight && nearTop) {
            return Handle.TOP_RIGHT;
        } else if (nearLeft && nearBottom) {
            return Handle.BOTTOM_LEFT;
        } else if (nearRight && nearBottom) {
            return Handle.BOTTOM_RIGHT;
        }
        boolean betweenX = x > left && x < right;
        boolean betweenY = y > top && y < bottom;
        if (nearLeft && betweenY) {
            return Handle.LEFT;
        } else if (nearRight && betweenY) {
            return Handle.RIGHT;
        } else if (nearTop && betweenX) {
            return Handle.TOP;
        } else if (nearBottom && betweenX) {
            return Handle.BOTTOM;
        }
        return betweenX && betweenY ? Handle.CENTER : null;
    }

    /** From the touch to the point of the window that the grip moves (a side: along its axis only). */
    public static Pair<Float, Float> touchOffsetFor(Handle handle, float x, float y, float left, float top,
                                                    float right, float bottom) {
        switch (handle) {
            case TOP_LEFT:
                return new Pair<>(left - x, top - y);
            case TOP_RIGHT:
                return new Pair<>(right - x, top - y);
            case BOTTOM_LEFT:
                return new Pair<>(left - x, bottom - y);
            case BOTTOM_RIGHT:
                return new Pair<>(right - x, bottom - y);
            case LEFT:
                return new Pair<>(left - x, 0f);
            case RIGHT:
                return new Pair<>(right - x, 0f);
            case TOP:
                return new Pair<>(0f, top - y);
            case BOTTOM:
                return new Pair<>(0f, bottom - y);
            default:
                return new Pair<>((left + right) / 2 - x, (top + bottom) / 2 - y);
        }
    }
}
