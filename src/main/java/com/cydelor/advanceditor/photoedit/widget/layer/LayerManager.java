/*
 * Keeps an ordered list of layers, drawn first to last and hit-tested last to first, so the
 * topmost layer under a finger wins. A gesture runs through handleTouch. Down picks a frame button
 * on the current layer, or a layer to drag, and records lastX and lastY. Move then drags or
 * adjusts from those last coordinates, and any other action ends the gesture. current and
 * touchMode carry the state between events. Hit-testing reads each layer's own config, not the
 * buttons list that addButton fills.
 */
package com.cydelor.advanceditor.photoedit.widget.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers over a picture, drawn in order. A touch on a layer selects and drags it; on the
 * selected layer's frame buttons it copies, deletes, scales and rotates (adjust, dragged) or asks
 * the listener to edit it.
 */
public class LayerManager<L extends Layer> {
    /**
     * Called after every button press except adjust, with the pressed layer, even when that layer
     * has just been removed.
     */
    public interface OnLayerListener {
        /** A frame button acted on the layer. */
        void onLayerAction(Layer layer, LayerFrame.ButtonType action);
    }

    /**
     * The touch modes: nothing in progress, dragging the current layer, or scaling and turning it.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ADJUST = 2;

    protected Context context;
    protected List<L> layers = new ArrayList<>();
    protected List<LayerButton> buttons = new ArrayList<>();
    /**
     * Copied, so later changes to the caller's rect move no layer until setImageRect and
     * updateLayout run again.
     */
    protected RectF displayRect;
    protected RectF viewRect;
    protected OnLayerListener layerListener;
    protected L current;
    private int touchMode = NONE;
    private float lastX;
    private float lastY;

    public LayerManager(Context context) {
        this.context = context;
        // Runs from the constructor, before any subclass field initialisers, so an override must
        // not rely on those fields.
        initButtons();
    }

    protected void initButtons() {
    }

    public void addButton(LayerButton button) {
        buttons.add(button);
    }

    public void setListener(OnLayerListener listener) {
        this.layerListener = listener;
        // Only layers already in the list get the listener. The copy button passes it on to each
        // new copy.
        for (L layer : layers) {
            layer.setLayerListener(listener);
        }
    }

    public int getLayerCount() {
        return layers.size();
    }

    public List<L> getLayers() {
        return layers;
    }

    public L getCurrentLayer() {
        return current;
    }

    public int indexOf(Layer layer) {
        return layers.indexOf(layer);
    }

    public void removeLayer(int index) {
        // Leaves current untouched; pressButton clears it itself after a delete.
        layers.remove(index);
    }

    /** Called after the copy button appended a clone of the layer at index. */
    public void duplicateLayer(int index) {
    }

    /** Shows the selected layer's frame or none; without keepSelection nothing stays selected. */
    public void setFrameVisible(boolean visible, boolean keepSelection) {
        // Without keepSelection the selection is dropped first, so no frame shows even when
        // visible is true.
        if (!keepSelection) {
            current = null;
        }
        for (L layer : layers) {
            layer.getFrame().setVisible(visible && layer == current);
        }
    }

    public void setImageRect(RectF rect) {
        // A null rect is kept as null. Each transform then ignores it in updateLayout, and only
        // the matrix and bounds are rebuilt.
        displayRect = rect == null ? null : new RectF(rect);
    }

    public void setViewRect(RectF rect) {
        viewRect = rect;
    }

    /** Moves and scales the layers with the picture when its rect changed. */
    public void updateLayout() {
        for (L layer : layers) {
            // Each transform rescales from the display rect it had before, keeping its place
            // relative to the picture.
            layer.setDisplayRect(displayRect);
        }
    }

    public void draw(Canvas canvas) {
        for (L layer : layers) {
            layer.draw(canvas);
        }
    }

    public void moveBy(float dx, float dy) {
        // Moves only the centres; scale and rotation stay as they are.
        for (L layer : layers) {
            layer.moveBy(dx, dy);
        }
    }

    public void clear() {
        // The buttons list survives clear; only release empties it too.
        layers.clear();
        current = null;
    }

    public void release() {
        clear();
        buttons.clear();
    }

    /** True while the touch is on a layer or a frame button. */
    public boolean handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on every down so that a mode left over from an unfinished gesture cannot
                // carry over.
                touchMode = NONE;
                lastX = x;
                lastY = y;
                // Buttons are checked before layers, so a button lying over another layer is
                // pressed instead of selecting that layer.
                if (current != null && current.getFrame().isVisible()) {
                    LayerButton button = current.getFrame().hitButton(current.getConfig(), x, y);
                    if (button != null) {
                        pressButton(button);
                        return true;
                    }
                }
                for (int i = layers.size() - 1; i >= 0; i--) {
                    if (layers.get(i).contains(x, y)) {
                        current = layers.get(i);
                        touchMode = DRAG;
                        // Shows the frame for the new current layer only and hides every other
                        // frame.
                        setFrameVisible(true, true);
                        return true;
                    }
                }
                // Only the selection is cleared here; the frames' visibility flags are left as
                // they were.
                current = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Moves after a non-adjust button press, or after a down on empty space, find the
                // mode at NONE and are ignored.
                if (current == null || touchMode == NONE) {
                    return false;
                }
                if (touchMode == DRAG) {
                    // Each move applies the change since the previous event, which is why lastX
                    // and lastY are updated afterwards.
                    current.moveBy(x - lastX, y - lastY);
                } else {
                    adjust(x, y);
                }
                lastX = x;
                lastY = y;
                return true;
            default:
                // Up, cancel and any other action, a second finger going down included, end the
                // gesture. It returns true when a drag or adjust was running.
                boolean active = touchMode != NONE;
                touchMode = NONE;
                return active;
        }
    }

    private void pressButton(LayerButton button) {
        L layer = current;
        // Looked up before anything changes, so for COPY this is the original layer's index.
        int index = layers.indexOf(layer);
        switch (button.getType()) {
            case ADJUST:
                // No listener call here. The gesture goes on, and the following moves run adjust.
                touchMode = ADJUST;
                return;
            case COPY:
                // clone gives null for a layer with no bitmap. A copy is appended at the end, so
                // it draws on top, while current stays on the original.
                @SuppressWarnings("unchecked") L copy = (L) layer.clone();
                if (copy != null) {
                    copy.setManager(this);
                    copy.setLayerListener(layerListener);
                    layers.add(copy);
                    duplicateLayer(index);
                }
                break;
            case DELETE:
                // Removed by the index found above; the selection is cleared because the layer is
                // gone.
                removeLayer(index);
                current = null;
                break;
            default:
                break;
        }
        // NONE, so the moves that follow neither drag nor adjust the layer.
        touchMode = NONE;
        if (layerListener != null) {
            layerListener.onLayerAction(layer, button.getType());
        }
    }

    /** Scales and turns the current layer about its centre as the finger moves around it. */
    private void adjust(float x, float y) {
        // Scale changes by the ratio of the finger's distances from the centre, and rotation by
        // the difference of its angles. For example, with the centre at (0,0), moving from (100,0)
        // to (0,200) doubles the scale and adds 90°.
        LayerTransform t = current.getTransform();
        float cx = t.getCenterX();
        float cy = t.getCenterY();
        double before = Math.hypot(lastX - cx, lastY - cy);
        double after = Math.hypot(x - cx, y - cy);
        // A finger exactly on the centre has no distance ratio or angle, so that step is skipped,
        // though the caller still updates lastX and lastY.
        if (before > 0 && after > 0) {
            t.scaleBy((float) (after / before));
            t.rotateBy((float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx)));
            current.refreshMatrix();
            current.refreshBounds();
        }
    }
}
