/*
 * Adds per-layer CutItemData to an editor layer and defines how the layer is duplicated.
 */
package com.cydelor.justshot.editor.cut;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.advanceditor.photoedit.sticker.layer.EditLayer;
import com.cydelor.advanceditor.photoedit.widget.layer.Layer;

public class CutLayer extends EditLayer {
    // Cut layer info
    private CutItemData cutInfo;

    public CutLayer(Context context, Bitmap bmp) {
        super(context, bmp);
    }

    public void setCutInfo(CutItemData cutInfo) {
        this.cutInfo = cutInfo;
    }

    public CutItemData getCutInfo() {
        return cutInfo;
    }

    /**
     * The duplicate shares the bitmap but gets its own copies of the cut data, transform and
     * frame; it returns null when the layer has no bitmap.
     */
    @Override
    public Layer clone() {
        Layer clone = null;
        if (getBitmap() != null) {
            clone = new CutLayer(context, getBitmap());
            ((CutLayer) clone).setCutInfo(getCutInfo().clone());
            clone.setState(getTransform().getState());
            clone.setConfig(getConfig());
            clone.setTransform(getTransform().copy());
            clone.setFrame(getFrame().clone());
            // The cloned frame must point back to the new layer, so that its buttons act on the
            // copy and not on the original.
            clone.getFrame().setLayer(clone);
            // Shift the copy so it does not cover the original
            clone.getTransform().offset(50.0f, 50.0f);
            // The matrix and bounds are rebuilt after the offset, so the copy is drawn and
            // hit-tested at its shifted position.
            clone.refreshMatrix();
            clone.refreshBounds();
        }
        return clone;
    }
}
