/*
 * Captures a view's on-screen left and top and its width and height; static helpers compare a
 * source and a target ViewInfo to yield a scale factor, chosen by the bitmap's orientation, and x
 * and y offsets.
 */
package com.cydelor.challenge.bean;

import android.view.View;

import com.cydelor.common.utils.LogUtils;

import java.io.Serializable;

public class ViewInfo implements Serializable {

    private static final long serialVersionUID = -4583641507055120227L;
    private static final String TAG = ViewInfo.class.getSimpleName();
    public int mLeft;
    public int mTop;
    public int mHeight;
    public int mWidth;
    public BitmapInfo mBitmapInfo;

    /**
     * Arguments come as left, top, width, height; the empty BitmapInfo keeps mBitmapInfo non-null
     * until setBitmapInfo replaces it.
     */
    public ViewInfo(int left, int top, int width, int height) {
        mBitmapInfo = new BitmapInfo();
        this.mLeft = left;
        this.mTop = top;
        this.mHeight = height;
        this.mWidth = width;
    }

    /**
     * Create ViewInfo for target view
     *
     * @param view size info for this view
     */
    public static ViewInfo create(View view) {
        // getLocationOnScreen fills [x, y] in screen coordinates; width and height read 0 if the
        // view has not been laid out yet.
        int locations[] = new int[2];
        view.getLocationOnScreen(locations);


        return new ViewInfo(locations[0], locations[1], view.getWidth(), view.getHeight());
    }

    /**
     * Get scale level to Zooming
     *
     * @param source info for source view
     * @param target info into target view
     * @param bitMapWidth bit map width
     * @param bitMapHeight bit map height
     * @return Scale level
     */
    public static float getScale(ViewInfo source, ViewInfo target, int bitMapWidth, int bitMapHeight) {
        int sHeight = source.mHeight;
        int sWidth = source.mWidth;
        // A ratio above 1 means taller than wide; a zero width or height gives Infinity or NaN
        // here rather than an exception, since this is float division.
        float sourceScale = sHeight * 1.0f / sWidth;
        int tHeight = target.mHeight;
        int tWidth = target.mWidth;
        float targetScale = tHeight * 1.0f / tWidth;
        float xScale = sWidth * 1.0f / tWidth;
        float yScale = sHeight * 1.0f / tHeight;
        LogUtils.logDebug(TAG, "getScale: bitmapWidth = " + bitMapWidth + ", bitmapHeight = " + bitMapHeight);

        // 横图按高度比缩放,竖图按宽度比缩放,方图再按两个控件的形状决定
        if (bitMapWidth > bitMapHeight) {
            // Example: a 400x300 bitmap is landscape, so source 100x50 and target 400x300 give
            // 50/300 ≈ 0.167.
            return yScale;
        } else if (bitMapWidth < bitMapHeight) {
            return xScale;
        } else {
            if (sourceScale > 1) {
                //如果传入控件为竖向
                if (targetScale > 1) {
                    // Example: a square bitmap with source 100x200 and target 300x600 gives
                    // 200/600 ≈ 0.333.
                    return yScale;
                } else if (targetScale < 1) {
                    // A portrait source going into a landscape target uses the source's longer
                    // side over the target width; for example, 100x200 into 400x300 gives 200/400
                    // = 0.5.
                    return Math.max(source.mWidth, source.mHeight) * 1.0f / target.mWidth;
                } else {
                    return yScale;
                }
            } else if (sourceScale < 1) {
                //如果传入控件是横向
                if (targetScale > 1) {
                    return Math.max(source.mWidth, source.mHeight) * 1.0f / target.mHeight;
                } else {
                    return xScale;
                }
            } else {
                if (targetScale > 1) {
                    return yScale;
                } else if (targetScale < 1) {
                    return xScale;
                } else {
                    return yScale;
                }
            }
        }
    }

    public void setBitmapInfo(BitmapInfo bitmapInfo) {
        this.mBitmapInfo = bitmapInfo;
    }

    /**
     * Gives the offset of the source's left edge from where it would sit if centred in the target;
     * source left 10 width 100 and target left 0 width 300 give 10 - 100 = -90, and the halving is
     * integer division.
     */
    public static int getTranslateX(ViewInfo source, ViewInfo target) {
        return source.mLeft - (target.mLeft + (target.mWidth - source.mWidth) / 2);
    }

    public static int getTranslateY(ViewInfo source, ViewInfo target) {
        return source.mTop - (target.mTop + (target.mHeight - source.mHeight) / 2);
    }
}
