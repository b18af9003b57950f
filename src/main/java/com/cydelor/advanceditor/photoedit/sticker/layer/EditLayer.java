/*
 * Gives the generic layer sticker-named accessors: each getter and setter passes straight to the
 * base layer's transform, button list or frame, so the sticker and the layer share one state.
 * applyTransform and refresh rebuild the cached matrix and then the bounds. After changing the
 * sticker, call them in that order.
 */
package com.cydelor.advanceditor.photoedit.sticker.layer;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.advanceditor.photoedit.widget.layer.Layer;
import com.cydelor.advanceditor.photoedit.widget.layer.LayerButton;
import com.cydelor.advanceditor.photoedit.widget.layer.LayerFrame;
import com.cydelor.advanceditor.photoedit.widget.layer.LayerTransform;

import java.util.List;

/**
 * A sticker layer, in the sticker editors' words: its sticker is the layer's transform, its
 * controller the frame, its buttons the frame buttons.
 */
public class EditLayer extends Layer {
    public EditLayer(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public LayerTransform getSticker() {
        return getTransform();
    }

    public void setSticker(LayerTransform sticker) {
        setTransform(sticker);
    }

    public List<LayerButton> getButtons() {
        return getConfig();
    }

    public void setButtons(List<LayerButton> buttons) {
        setConfig(buttons);
    }

    public LayerFrame getController() {
        return getFrame();
    }

    public void setController(LayerFrame controller) {
        setFrame(controller);
    }

    /**
     * Only rebuilds the matrix. The bounds keep their old value until refresh runs.
     */
    public void applyTransform() {
        refreshMatrix();
    }

    /**
     * Maps the bitmap's rectangle through the matrix as it stands now, so call applyTransform
     * first or the bounds follow a stale transform.
     */
    public void refresh() {
        refreshBounds();
    }
}
