/*
 * Each draw of this view takes a fresh snapshot of the display view and paints it doubled inside a
 * circle that fills the smaller side of this view. The snapshot is shifted so the touch point sits
 * at the circle's centre. handleTouch sets both the touch position and whether anything is drawn.
 * Its coordinates are used directly as positions in the snapshot, so the events passed in must be
 * in the display view's coordinates. Nothing shows until setDisplayView has been called.
 */
package com.cydelor.facesegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows, while the finger paints, a twice-enlarged circle of the display view around the touch
 * point and a ring of the brush size.
 */
public class MagnifierView extends View {
    private static final float ZOOM = 2f;
    private View displayView;
    private boolean displayZoom;
    private float touchX, touchY;
    /**
     * Brush width in view pixels; the ring drawn at the lens centre has this width times ZOOM as
     * its diameter.
     */
    private float paintWidth = 10f;
    private float[] imageFloats;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public MagnifierView(Context context) {
        this(context, null);
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(2f);
    }

    public void setDisplayView(View view) {
        this.displayView = view;
    }

    public void setDisplayZoom(boolean zoom) {
        this.displayZoom = zoom;
    }

    public boolean isDisplayZoom() {
        return displayZoom;
    }

    public void setPaintWidth(float width) {
        this.paintWidth = width;
        invalidate();
    }

    /** Corners of the image in view coordinates (x0, y0, x1, y1, ...). */
    public void setImageFloats(float[] floats) {
        // The array is copied, so later changes to the caller's array do not reach this view.
        this.imageFloats = floats == null ? null : floats.clone();
    }

    /** Follows the finger: shown from down to up. */
    public void handleTouch(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        int action = event.getActionMasked();
        // DOWN and MOVE keep the lens shown; UP or CANCEL clears displayZoom, so the next onDraw
        // returns at once and the lens disappears.
        displayZoom = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!displayZoom || displayView == null || displayView.getWidth() == 0 || displayView.getHeight() == 0) {
            return;
        }
        // The lens is a circle whose diameter is the smaller side of this view; a 200 x 300 view
        // gives radius 100.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) {
            return;
        }
        Bitmap shot = Bitmap.createBitmap(displayView.getWidth(), displayView.getHeight(), Bitmap.Config.ARGB_8888);
        displayView.draw(new Canvas(shot));
        clip.reset();
        clip.addCircle(radius, radius, radius, Path.Direction.CW);
        // Save and restore keep the clip and transform off the ring drawn after them.
        canvas.save();
        canvas.clipPath(clip);
        // Moves the touch point to the circle's centre: with radius 100 and touch (50, 80) the
        // translate is (0, -60), and after the 2x scale the point lands at (0 + 100, -60 + 160) =
        // (100, 100).
        canvas.translate(radius - touchX * ZOOM, radius - touchY * ZOOM);
        canvas.scale(ZOOM, ZOOM);
        canvas.drawBitmap(shot, 0, 0, null);
        canvas.restore();
        // With paintWidth 10 the ring's radius is 10, so it shows the brush at the same doubled
        // scale as the image.
        canvas.drawCircle(radius, radius, paintWidth * ZOOM / 2f, ringPaint);
        // The snapshot is made anew on each draw and freed here once it has been drawn.
        shot.recycle();
    }
}
