/*
 * Draws a selected layer's outline and button icons, and hit-tests those buttons. Both work from
 * getPoints, which maps the bitmap's corners and edge midpoints through the layer's cached matrix
 * on every call. The frame therefore follows the layer's rotation and scale, but only as far as
 * that matrix has been refreshed. Visibility is a plain flag that Layer.draw reads and the manager
 * sets.
 */
package com.cydelor.advanceditor.photoedit.widget.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/** The frame around a selected layer: its outline and its buttons at the frame's eight points. */
public class LayerFrame {
    public enum ButtonType { COPY, DELETE, ADJUST, EDIT }

    /**
     * setLayer, bindLayer and setOwner all just replace this reference.
     */
    private Layer layer;
    private boolean visible;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LayerFrame(Layer layer) {
        this.layer = layer;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // A fixed 3 px line, not scaled by density.
        paint.setStrokeWidth(3f);
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    public void bindLayer(Layer layer) {
        setLayer(layer);
    }

    public void setOwner(Layer layer) {
        setLayer(layer);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public LayerFrame clone() {
        // The copy points at the same layer and keeps the visibility. Bind it with setLayer to use
        // it for another layer.
        LayerFrame frame = new LayerFrame(layer);
        frame.visible = visible;
        return frame;
    }

    /** The frame's eight points on the view, x then y, clockwise from the top-left corner. */
    public float[] getPoints() {
        Bitmap b = layer.getBitmap();
        // Without a bitmap the size is zero, so all eight points collapse onto where the matrix
        // sends the origin.
        float w = b == null ? 0 : b.getWidth();
        float h = b == null ? 0 : b.getHeight();
        // For example, a 200x100 bitmap under an identity matrix gives (0,0), (100,0), (200,0),
        // (200,50), (200,100), (100,100), (0,100), (0,50).
        float[] pts = {0, 0, w / 2, 0, w, 0, w, h / 2, w, h, w / 2, h, 0, h, 0, h / 2};
        layer.getMatrix().mapPoints(pts);
        return pts;
    }

    public void draw(Canvas canvas, List<LayerButton> buttons) {
        float[] p = getPoints();
        Path path = new Path();
        // The outline uses only the corners: pairs 0, 4, 8 and 12 are points 0, 2, 4 and 6.
        path.moveTo(p[0], p[1]);
        path.lineTo(p[4], p[5]);
        path.lineTo(p[8], p[9]);
        path.lineTo(p[12], p[13]);
        path.close();
        canvas.drawPath(path, paint);
        if (buttons == null) {
            return;
        }
        for (LayerButton button : buttons) {
            Bitmap icon = button.getIcon();
            if (icon != null && !icon.isRecycled()) {
                // position must be from 0 to 7, or the index falls outside the eight pairs.
                float x = p[button.getPosition() * 2];
                float y = p[button.getPosition() * 2 + 1];
                // The icon is centred on its point and drawn at its own pixel size, whatever the
                // layer's scale.
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
            }
        }
    }

    /** The button whose point is within its radius of (x, y), or null. */
    public LayerButton hitButton(List<LayerButton> buttons, float x, float y) {
        if (buttons == null) {
            return null;
        }
        float[] p = getPoints();
        // The first button in list order wins where radii overlap. Comparing squared distances
        // avoids a square root. For example, with radius 24, a touch 20 px right and 10 px up
        // gives 500 ≤ 576, so it hits.
        for (LayerButton button : buttons) {
            float dx = p[button.getPosition() * 2] - x;
            float dy = p[button.getPosition() * 2 + 1] - y;
            if (dx * dx + dy * dy <= button.getRadius() * button.getRadius()) {
                return button;
            }
        }
        return null;
    }
}
