/*
 * Draws an ImageView's image clipped to the largest circle that fits the view, then strokes an
 * optional ring on top of it. The ring shows only when both a width and a non-transparent colour
 * are set, and setting a colour alone gives a default width.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView shown as a circle, with an optional ring of borderColor around it. */
public class CircleImageView extends ImageView {
    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Centre crop fills the square around the circle so the clip leaves no empty corners.
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Transparent until setBorderColor is called, which keeps the ring hidden by default.
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        // A colour without a width gets 2dp, at least 1 pixel: on a density of 3 that is 6 pixels.
        if (borderWidth == 0) {
            borderWidth = Math.max(1, Math.round(2 * getResources().getDisplayMetrics().density));
        }
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The shorter half-side, so the circle fits in a non-square view.
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // The clip only limits the image drawn by super.onDraw; restore lifts it before the ring
        // is stroked.
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // Setting Color.TRANSPARENT later hides the ring again without changing the width.
        if (borderWidth > 0 && borderPaint.getColor() != Color.TRANSPARENT) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the whole ring inside the view.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
