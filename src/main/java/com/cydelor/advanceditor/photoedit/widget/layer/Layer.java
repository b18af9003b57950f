/*
 * Holds one bitmap and caches a matrix and bounds derived from its LayerTransform. setBitmap,
 * setDisplayRect, setScale and moveBy rebuild both. setTransform, setState and edits made straight
 * on the transform leave them stale until refreshMatrix and then refreshBounds run, in that order,
 * because the bounds are mapped through the matrix. draw, contains and the frame's points all read
 * the cached matrix.
 */
package com.cydelor.advanceditor.photoedit.widget.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A bitmap placed on the display by its transform, with a frame and frame buttons (its config)
 * shown while it is selected.
 */
public class Layer {
    protected Context context;
    private Bitmap bitmap;
    private LayerTransform transform = new LayerTransform();
    /**
     * The frame starts bound to this layer. setFrame stores another frame as is, bound to whatever
     * layer that frame was given.
     */
    private LayerFrame frame = new LayerFrame(this);
    /**
     * The buttons this layer's frame draws and hit-tests. setConfig keeps the list reference, and
     * clone shares that same list.
     */
    private List<LayerButton> config = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    /**
     * Filtering and anti-aliasing smooth the bitmap when it is scaled or rotated.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private LayerManager<?> manager;
    protected LayerManager.OnLayerListener layerListener;

    public Layer(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        refreshMatrix();
        refreshBounds();
    }

    public LayerTransform getTransform() {
        return transform;
    }

    public void setTransform(LayerTransform transform) {
        this.transform = transform;
    }

    public void setState(float[] state) {
        transform.setState(state);
    }

    public List<LayerButton> getConfig() {
        return config;
    }

    public void setConfig(List<LayerButton> config) {
        this.config = config;
    }

    public LayerFrame getFrame() {
        return frame;
    }

    public void setFrame(LayerFrame frame) {
        this.frame = frame;
    }

    public void setDisplayRect(RectF rect) {
        transform.setDisplayRect(rect);
        refreshMatrix();
        refreshBounds();
    }

    /**
     * Scaling is uniform: only sx reaches the transform.
     */
    public void setScale(float sx, float sy) {
        transform.setScale(sx);
        refreshMatrix();
        refreshBounds();
    }

    public void moveBy(float dx, float dy) {
        transform.translate(dx, dy);
        refreshMatrix();
        refreshBounds();
    }

    public void setManager(LayerManager<?> manager) {
        this.manager = manager;
    }

    public LayerManager<?> getManager() {
        return manager;
    }

    public void setLayerListener(LayerManager.OnLayerListener listener) {
        this.layerListener = listener;
    }

    /**
     * With no bitmap the previous matrix is kept.
     */
    public void refreshMatrix() {
        if (bitmap != null) {
            matrix.set(transform.toMatrix(bitmap.getWidth(), bitmap.getHeight()));
        }
    }

    /**
     * The axis-aligned box around the mapped picture, so it is larger than the picture under
     * rotation. For example, a 100x100 bitmap at 45° gives a box about 141 px wide.
     */
    public void refreshBounds() {
        if (bitmap != null) {
            bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(bounds);
        }
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public RectF getBounds() {
        return bounds;
    }

    /** Whether the view point (x, y) falls on the layer's picture (rotation taken into account). */
    public boolean contains(float x, float y) {
        // The inverse takes the view point back into bitmap pixels. A matrix that cannot be
        // inverted, such as one at scale 0, counts as a miss.
        Matrix inverse = new Matrix();
        if (bitmap == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The test includes the edges: a point exactly on the bitmap's border is inside.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        // The frame is drawn after the bitmap so that it lies on top.
        if (frame.isVisible()) {
            frame.draw(canvas, config);
        }
    }

    /** A copy sharing the bitmap, 50 px down and right of this one; null without a bitmap. */
    @Override
    public Layer clone() {
        // The copy shares the bitmap and the button list but gets its own transform. It is built
        // as a plain Layer with a new, hidden frame. Its manager and listener are left for the
        // caller to set.
        if (bitmap == null) {
            return null;
        }
        Layer copy = new Layer(context, bitmap);
        copy.setConfig(config);
        copy.setTransform(transform.copy());
        copy.getTransform().offset(50f, 50f);
        copy.refreshMatrix();
        copy.refreshBounds();
        return copy;
    }
}
