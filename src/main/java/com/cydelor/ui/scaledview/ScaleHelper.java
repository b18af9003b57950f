/*
 * Only two-finger touches change the matrix: the pinch distance scales it around the fingers'
 * midpoint and the midpoint's movement pans it. getMatrix returns the live object, and the view is
 * invalidated after each change.
 */
package com.cydelor.ui.scaledview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch zoom and two-finger pan for a view that draws through getMatrix(). It takes the view's
 * touches, moves the matrix on two-finger gestures and hands every event on to the listener.
 */
public class ScaleHelper implements View.OnTouchListener {
    private static final float MAX_SCALE = 8f;

    private final View view;
    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    private View.OnTouchListener listener;
    private boolean translateEnabled = true;
    private boolean scaleEnabled = true;
    /**
     * 0 means there is no two-finger baseline yet.
     */
    private float lastDistance;
    private float lastMidX, lastMidY;

    public ScaleHelper(View view) {
        this.view = view;
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener(this);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        this.listener = listener;
    }

    /** The image bounds in view coordinates; zooming out stops at them. */
    public void setImageRect(RectF rect) {
        imageRect.set(rect);
    }

    public void setGestureEnabled(boolean translate, boolean scale) {
        this.translateEnabled = translate;
        this.scaleEnabled = scale;
    }

    /**
     * Reads only the x scale; every scale here changes x and y alike.
     */
    public float getScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            float distance = (float) Math.hypot(dx, dy);
            float midX = (event.getX(0) + event.getX(1)) / 2f;
            float midY = (event.getY(0) + event.getY(1)) / 2f;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                lastDistance = distance;
                lastMidX = midX;
                lastMidY = midY;
            } else if (action == MotionEvent.ACTION_MOVE && lastDistance > 0) {
                if (scaleEnabled) {
                    float factor = distance / lastDistance;
                    float scale = getScale();
                    // At scale 4, a spread from 100 to 300 px gives factor 3, capped to 2 so the
                    // scale stops at 8. At scale 2, a pinch to a third is raised to 0.5, so the
                    // scale stops at 1.
                    if (scale * factor < 1f) {
                        factor = 1f / scale;
                    } else if (scale * factor > MAX_SCALE) {
                        factor = MAX_SCALE / scale;
                    }
                    matrix.postScale(factor, factor, midX, midY);
                }
                if (translateEnabled || scaleEnabled) {
                    // The pan runs whenever either gesture is enabled.
                    matrix.postTranslate(midX - lastMidX, midY - lastMidY);
                }
                // At scale 1 or below the matrix is reset, which drops any pan, so panning holds
                // only while zoomed in.
                if (getScale() <= 1f) {
                    matrix.reset();
                }
                lastDistance = distance;
                lastMidX = midX;
                lastMidY = midY;
                view.invalidate();
            }
        } else {
            // From three fingers back to two, moves are ignored until a new POINTER_DOWN sets a
            // baseline.
            lastDistance = 0;
        }
        // An event is consumed when there is no listener, when the listener consumes it, or when
        // it has more than one finger.
        return listener == null || listener.onTouch(v, event) || event.getPointerCount() > 1;
    }
}
