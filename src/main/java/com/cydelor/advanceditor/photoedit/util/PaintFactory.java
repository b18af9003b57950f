/*
 * Builds the crop window's paints from fixed ARGB colours. Stroke widths are given in dp and
 * turned into pixels by the display density, using the caller's context when there is one and the
 * system metrics otherwise.
 */
package com.cydelor.advanceditor.photoedit.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/** The paints of the crop window: border, thirds grid, dimmed outside and corner grips. */
public class PaintFactory {

    /**
     * A null context falls back to the system display metrics, which is how borderWidth works
     * without one. For example, 1 dp at density 3 gives 3 px.
     */
    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context == null ? Resources.getSystem().getDisplayMetrics()
                        : context.getResources().getDisplayMetrics());
    }

    private static Paint stroke(Context context, int color, float widthDp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(dp(context, widthDp));
        return paint;
    }

    /**
     * Read from the system metrics, in pixels, whatever context the caller has.
     */
    public static float screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The width of the window's border line, in pixels. */
    public static float borderWidth() {
        return dp(null, 1);
    }

    public static Paint createBorderPaint(Context context) {
        return stroke(context, 0xAAFFFFFF, 1);
    }

    public static Paint createGridPaint(Context context) {
        return stroke(context, 0x66FFFFFF, 1);
    }

    /**
     * Keeps the default fill style and no anti-alias flag, so the dimmed area is painted solid at
     * the given alpha.
     */
    public static Paint createOverlayPaint(Context context) {
        Paint paint = new Paint();
        paint.setColor(0xB0000000);
        return paint;
    }

    /**
     * Corner grips use a 3 dp stroke, three times the border and grid lines.
     */
    public static Paint createCornerPaint(Context context) {
        return stroke(context, Color.WHITE, 3);
    }
}
