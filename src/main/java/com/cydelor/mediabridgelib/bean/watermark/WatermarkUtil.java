package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;

public final class WatermarkUtil {
    private WatermarkUtil() {
    }

    /**
     * Where the watermark stands in the target: at the bottom-right corner, getWidthRatio() of
     * the target's width wide, keeping the image's aspect (landscape image for a wide target),
     * getMarginRatio() of the width away from the edges. In target pixels.
     */
    public static RectF getWatermarkRect(Resources resources, Watermark watermark, Rect target) {
        boolean landscape = target.width() > target.height();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, landscape ? watermark.getLandscapeImageRes() : watermark.getImageRes(), opts);
        float aspect = opts.outWidth > 0 && opts.outHeight > 0 ? opts.outHeight / (float) opts.outWidth : 1f;
        float w = target.width() * watermark.getWidthRatio();
        float h = w * aspect;
        float margin = target.width() * watermark.getMarginRatio();
        float right = target.right - margin;
        float bottom = target.bottom - margin;
        return new RectF(right - w, bottom - h, right, bottom);
    }

    /**
     * The 4x4 (column-major) matrix that maps the unit quad (-1..1) onto the watermark's place in
     * the target, in normalised device coordinates (y up).
     */
    public static float[] getFilterWatermarkMatrix(Resources resources, Watermark watermark, Rect target) {
        RectF r = getWatermarkRect(resources, watermark, target);
        float cx = ((r.centerX() - target.left) / target.width()) * 2f - 1f;
        float cy = 1f - ((r.centerY() - target.top) / target.height()) * 2f;
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, cx, cy, 0f);
        Matrix.scaleM(m, 0, r.width() / target.width(), r.height() / target.height(), 1f);
        return m;
    }
}
