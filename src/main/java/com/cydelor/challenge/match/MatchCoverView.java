/*
 * Draws a square cover image clipped to a rectangle with rounded top corners, then optionally
 * tints it with a solid overlay color. When no usable bitmap is set, it draws a placeholder
 * decoded from a resource instead. That placeholder is static and so shared by every instance.
 * onMeasure sizes the destination rect from the width, and the image and placeholder source rects
 * are both computed against it.
 */
package com.cydelor.challenge.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.challenge.util.RectUtils;
import com.cydelor.common.utils.DisplayUtils;

public class MatchCoverView extends View {

    private Bitmap imageBitmap;

    /**
     * Shared across all instances; decoded once and reused until recycled.
     */
    private static Bitmap placeholderBitmap;

    private Rect imageRect = new Rect();

    private Rect placeholderRect = new Rect();

    //变形后的image rect
    private RectF dstRect = new RectF();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Alpha, red, green and blue of the overlay; an alpha of 0 means no overlay is drawn.
     */
    private int[] coverColor = new int[4];

    /**
     * Radii come as x/y pairs in the order top-left, top-right, bottom-right, bottom-left: only
     * the two top corners get 8dp, and the bottom corners stay square.
     */
    private float[] radii = new float[8];

    private Path path;

    private PaintFlagsDrawFilter filter;

    public MatchCoverView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float value = DisplayUtils.dp2px(context, 8.0f);
        radii[0] = value;
        radii[1] = value;
        radii[2] = value;
        radii[3] = value;
        radii[4] = 0;
        radii[5] = 0;
        radii[6] = 0;
        radii[7] = 0;
        path = new Path();
        filter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Below Jelly Bean the view renders in software; otherwise it uses a hardware layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } else
            setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // The clip path is rebuilt on each draw from the current dstRect.
        path.addRoundRect(dstRect, radii, Path.Direction.CW);

        canvas.setDrawFilter(filter);
        canvas.save();
        // If clipping throws, drawing continues without the rounded corners.
        try {
            canvas.clipPath(path);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        // A missing or recycled image falls back to the placeholder; if neither is usable, only
        // the overlay is drawn.
        if (imageBitmap == null || imageBitmap.isRecycled()) {
            if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
                canvas.drawBitmap(placeholderBitmap, placeholderRect, dstRect, paint);
            }
        } else {
            canvas.drawBitmap(imageBitmap, imageRect, dstRect, paint);
        }
        // The overlay fills the clipped area, so it keeps the rounded top corners.
        if (coverColor[0] != 0) {
            canvas.drawColor(Color.argb(coverColor[0], coverColor[1], coverColor[2], coverColor[3]));
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the view is measured square: a
        // 300px-wide spec gives a 300x300 view and a dstRect from (0,0) to (300,300).
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        dstRect.right = MeasureSpec.getSize(widthMeasureSpec);
        dstRect.bottom = MeasureSpec.getSize(widthMeasureSpec);
        if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
            RectUtils.computeAspectRect(placeholderBitmap.getWidth(),
                    placeholderBitmap.getHeight(),
                    dstRect.width(),
                    dstRect.height(), placeholderRect);
        }
    }

    public void setCoverColor(int alpha, int r, int g, int b) {
        coverColor[0] = alpha;
        coverColor[1] = r;
        coverColor[2] = g;
        coverColor[3] = b;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.imageBitmap = bitmap;
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageRect.left = 0;
            imageRect.top = 0;
            imageRect.right = imageBitmap.getWidth();
            imageRect.bottom = imageBitmap.getHeight();
            // A ratio of 1.0 matches the square dstRect the image is drawn into.
            RectUtils.fitRectToAspect(imageRect, 1.0f);
        }
        invalidate();
    }

    /**
     * Decodes only when no live placeholder exists, so the first resource id wins for all
     * instances until that bitmap is recycled. Before the first measure dstRect is 0x0, and
     * onMeasure recomputes the placeholder rect.
     */
    public void setPlaceHoldImage(int resId) {
        if (placeholderBitmap == null || placeholderBitmap.isRecycled()) {
            placeholderBitmap = BitmapFactory.decodeResource(getResources(), resId);
            if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
                RectUtils.computeAspectRect(placeholderBitmap.getWidth(),
                        placeholderBitmap.getHeight(),
                        dstRect.width(),
                        dstRect.height(), placeholderRect);
            }
        }
    }

}
