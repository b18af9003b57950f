/*
 * Stores a layer's centre in view pixels, with a uniform scale and a rotation in degrees, and
 * builds the bitmap-to-view matrix from them on demand. The four floats of getState are its whole
 * placement, and setState and copy carry them over. displayRect serves only to rescale that
 * placement when the picture's display rect changes.
 */
package com.cydelor.advanceditor.photoedit.widget.layer;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Where a layer stands inside its display rect: centre, scale and rotation. When the display rect
 * changes, the layer keeps its place and size relative to it.
 */
public class LayerTransform {
    private RectF displayRect;
    private float centerX;
    private float centerY;
    private float scale = 1f;
    private float rotation;

    public RectF getDisplayRect() {
        return displayRect;
    }

    public void setDisplayRect(RectF rect) {
        if (rect == null) {
            return;
        }
        // The first usable rect centres the layer without scaling it. Later rects map the old
        // placement onto the new rect. For example, going from left 0 and width 500 to left 100
        // and width 1000 gives k = 2, so centre x 250 becomes 600 and the scale doubles.
        if (displayRect == null || displayRect.width() <= 0) {
            centerX = rect.centerX();
            centerY = rect.centerY();
        } else {
            // Only the width ratio is used, and it is applied to both axes.
            float k = rect.width() / displayRect.width();
            centerX = rect.left + (centerX - displayRect.left) * k;
            centerY = rect.top + (centerY - displayRect.top) * k;
            scale *= k;
        }
        displayRect = new RectF(rect);
    }

    /** centre x, centre y, scale, rotation. */
    public float[] getState() {
        return new float[]{centerX, centerY, scale, rotation};
    }

    /**
     * The array needs at least four values. The display rect is not changed.
     */
    public void setState(float[] state) {
        centerX = state[0];
        centerY = state[1];
        scale = state[2];
        rotation = state[3];
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void scaleBy(float factor) {
        scale *= factor;
    }

    public void rotateBy(float degrees) {
        rotation += degrees;
    }

    public void translate(float dx, float dy) {
        centerX += dx;
        centerY += dy;
    }

    public void offset(float dx, float dy) {
        translate(dx, dy);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /** Maps a width x height picture, centred on its middle, onto the display. */
    public Matrix toMatrix(int width, int height) {
        Matrix m = new Matrix();
        // The bitmap's middle goes to the origin so that scaling and rotation turn about it, and
        // it is then placed at the centre. For example, a 200x100 bitmap at scale 2 centred on
        // (300,400) sends its top-left corner to (-100,-50), then (-200,-100), then (100,300).
        m.setTranslate(-width / 2f, -height / 2f);
        m.postScale(scale, scale);
        m.postRotate(rotation);
        m.postTranslate(centerX, centerY);
        return m;
    }

    public LayerTransform copy() {
        LayerTransform t = new LayerTransform();
        t.copyFrom(this);
        return t;
    }

    protected void copyFrom(LayerTransform other) {
        // The copy gets its own RectF rather than sharing the original's.
        displayRect = other.displayRect == null ? null : new RectF(other.displayRect);
        setState(other.getState());
    }
}
