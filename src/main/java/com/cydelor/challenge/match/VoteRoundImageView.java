/*
 * An image view that clips its drawing to the view bounds, with 5dp rounded top corners and square
 * bottom corners. onSizeChanged stores the bounds as the clip rectangle. onDraw rebuilds the
 * rounded path from it on each draw and clips the canvas before the parent draws the image.
 */
package com.cydelor.challenge.match;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import com.cydelor.common.utils.glide.GlideImageView;
import com.cydelor.common.utils.ResourceUtils;

public class VoteRoundImageView extends GlideImageView {

    /**
     * The values are (x, y) radius pairs for the top-left, top-right, bottom-right and bottom-left
     * corners, so only the two top corners are rounded.
     */
    private float[] cornerRadii = new float[8];
    private Path clipPath;
    private PaintFlagsDrawFilter drawFilter;
    private RectF clipRect;

    public VoteRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float radius = ResourceUtils.dp2px(context, 5f);
        cornerRadii[0] = radius;
        cornerRadii[1] = radius;
        cornerRadii[2] = radius;
        cornerRadii[3] = radius;
        cornerRadii[4] = 0;
        cornerRadii[5] = 0;
        cornerRadii[6] = 0;
        cornerRadii[7] = 0;
        clipPath = new Path();
        // Adds anti-aliasing and bitmap filtering to every paint drawn through the canvas, which
        // smooths the curved clip edge and the scaled image.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);      //顺时针
        canvas.setDrawFilter(drawFilter);
        // save and restore bracket the clip so it does not carry over to drawing after this view.
        canvas.save();
        try {
            canvas.clipPath(clipPath);
        } catch (UnsupportedOperationException e) {
            // draw unclipped if clipPath is unsupported
        }

        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clip covers the full view in local coordinates and is replaced on each size change.
        clipRect = new RectF(0, 0, w, h);
    }
}
