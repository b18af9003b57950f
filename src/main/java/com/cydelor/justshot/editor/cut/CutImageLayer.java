/*
 * An EditLayer that carries a CutItemData mask; CutEditorManager uses the mask's id to find this
 * layer's entry in its bitmaps list.
 */
package com.cydelor.justshot.editor.cut;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.advanceditor.photoedit.sticker.layer.EditLayer;

public class CutImageLayer extends EditLayer {
    private CutItemData mask;

    public CutImageLayer(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public void setMask(CutItemData mask) {
        this.mask = mask;
    }

    public CutItemData getMask() {
        return mask;
    }

    /**
     * Returns null when the layer has no bitmap. Otherwise the copy gets a cloned mask, a copied
     * sticker shifted by 50 in x and y, a cloned controller rebound to the copy, and the same
     * buttons and display rect as this layer.
     */
    @Override
    public EditLayer clone() {
        CutImageLayer cutSubLayer = null;
        if (this.getBitmap() != null) {
            cutSubLayer = new CutImageLayer(this.context, this.getBitmap());
            cutSubLayer.setMask(this.getMask().clone());
            cutSubLayer.setDisplayRect(this.getSticker().getDisplayRect());
            cutSubLayer.setButtons(this.getButtons());
            cutSubLayer.setSticker(this.getSticker().copy());
            cutSubLayer.setController(this.getController().clone());
            cutSubLayer.getController().bindLayer(cutSubLayer);

            cutSubLayer.getSticker().translate(50, 50);
            cutSubLayer.applyTransform();
            cutSubLayer.refresh();
        }

        return cutSubLayer;
    }

}
