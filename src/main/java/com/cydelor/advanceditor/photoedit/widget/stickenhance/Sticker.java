package com.cydelor.advanceditor.photoedit.widget.stickenhance;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.advanceditor.photoedit.sticker.layer.EditLayer;
import com.cydelor.advanceditor.photoedit.widget.layer.LayerFrame;
import com.cydelor.advanceditor.photoedit.widget.layer.LayerManager;

/** A sticker layer in the enhanced sticker editor's words: controls are its frame, listener its layer listener. */
public class Sticker extends EditLayer {
    public Sticker(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public void setListener(LayerManager.OnLayerListener listener) {
        setLayerListener(listener);
    }

    public LayerManager.OnLayerListener getListener() {
        return layerListener;
    }

    public LayerFrame getControls() {
        return getFrame();
    }

    public void setControls(LayerFrame controls) {
        setFrame(controls);
    }

    public void updateMatrix() {
        refreshMatrix();
    }

    public void updateBounds() {
        refreshBounds();
    }
}
