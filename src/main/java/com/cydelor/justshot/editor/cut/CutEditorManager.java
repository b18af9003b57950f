/*
 * Keeps the cut editor's layers on top of LayerManager alongside a bitmaps list indexed by the id
 * in each layer's cut info (CutLayer) or mask (CutImageLayer). addLayer appends a CutLayer and its
 * bitmap together, using the list's old size as the id, so getBitmap can later fetch that bitmap
 * by id. duplicateLayer builds a copy through copyLayer, which first drops the last layer, and
 * then appends the source's bitmap again. removeLayer and updateLayer leave the bitmaps list as it
 * is.
 */
package com.cydelor.justshot.editor.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.advanceditor.photoedit.font.TextSticker;
import com.cydelor.advanceditor.photoedit.sticker.layer.EditLayer;
import com.cydelor.advanceditor.photoedit.sticker.layer.LayerButton;
import com.cydelor.advanceditor.photoedit.sticker.layer.LayerButtonType;
import com.cydelor.advanceditor.photoedit.sticker.layer.LayerManager;

import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

public class CutEditorManager extends LayerManager {
    /**
     * Within this class the list grows only by appends and shrinks only through clearBitmaps, so
     * an id that has been handed out stays a valid index until the list is cleared.
     */
    public List<Bitmap> bitmaps = new ArrayList();

    public CutEditorManager(Context context) {
        super(context);
    }

    /**
     * Clearing first means a repeated call replaces the four buttons rather than adding four more.
     */
    @Override
    protected void initButtons() {
        if (this.buttons != null) {
            this.buttons.clear();
        }

        Bitmap copyIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.editor_cut_fore_copy);
        Bitmap deleteIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.editor_cut_delete);
        Bitmap adjustIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.editor_cut_fore_adjust);
        Bitmap editIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.editor_cut_edit);
        this.addButton(new LayerButton(4, LayerButtonType.Action.COPY, copyIcon));
        this.addButton(new LayerButton(5, LayerButtonType.Action.DELETE, deleteIcon));
        this.addButton(new LayerButton(2, LayerButtonType.Action.ADJUST, adjustIcon));
        this.addButton(new LayerButton(7, LayerButtonType.Action.EDIT, editIcon));
    }

    /**
     * Appends a copy of the layer at layerIndex. Then it appends the bitmap found at that layer's
     * cut id again. copyLayer first drops the current last entry of layers, the plain clone that
     * the copy button appended; nothing is appended when copyLayer returns no copy.
     */
    public void duplicateLayer(int layerIndex) {
        EditLayer destLayer = this.layers.get(layerIndex);
        EditLayer copy = this.copyLayer(destLayer);
        if (copy == null) {
            return;
        }
        this.layers.add(copy);
        int maskId;
        if (destLayer instanceof CutLayer) {
            maskId = ((CutLayer) destLayer).getCutInfo().getId();
        } else if (destLayer instanceof CutImageLayer) {
            maskId = ((CutImageLayer) destLayer).getMask().getId();
        } else {
            maskId = -1;
        }

        // Other layer types give -1 and are skipped, as are ids at or past the end. For example,
        // with three bitmaps and id 2, bitmaps[2] is appended again as a fourth entry that holds
        // the same Bitmap object.
        if (this.bitmaps.size() > maskId && maskId > -1) {
            Bitmap b = this.bitmaps.get(maskId);
            this.bitmaps.add(b);
        }
    }

    public void removeLayer(int layerIndex) {
        EditLayer layer = this.layers.get(layerIndex);
        if (layer instanceof CutLayer) {
            CutLayer cutLayer = (CutLayer) layer;
            cutLayer.getCutInfo().getId();
        } else if (layer instanceof CutImageLayer) {
            CutImageLayer cutSubLayer = (CutImageLayer) layer;
            cutSubLayer.getMask().getId();
        }

        // Removes the layer by object; the bitmaps list is not touched.
        this.layers.remove(layer);
    }

    /** Selects the layer at layerIndex; other indexes leave the selection. */
    public void setLayerIndex(int layerIndex) {
        if (layerIndex >= 0 && layerIndex < this.layers.size()) {
            this.current = this.layers.get(layerIndex);
        }
    }

    /**
     * Returns null when there are no layers, when the index is at or past the end, when the
     * sticker is text, or when the layer is of neither cut type. Otherwise it looks the bitmap up
     * by id, which throws if the id is outside bitmaps.
     */
    public Bitmap getBitmap(int layerIndex) {
        Bitmap result = null;

        if (this.layers != null && !this.layers.isEmpty()) {
            if (layerIndex >= this.layers.size()) {
                return null;
            }
            // text layers have no cut bitmap
            if (this.layers.get(layerIndex).getSticker() instanceof TextSticker) {
                return null;
            }

            EditLayer layer = this.layers.get(layerIndex);
            if (layer instanceof CutLayer) {
                result = this.bitmaps.get(((CutLayer) layer).getCutInfo().getId());
            } else if (layer instanceof CutImageLayer) {
                result = this.bitmaps.get(((CutImageLayer) layer).getMask().getId());
            }
        }

        return result;
    }

    public void clearBitmaps() {
        if (this.bitmaps != null) {
            this.bitmaps.clear();
        }
    }

    public List<EditLayer> getLayers() {
        return this.layers;
    }

    /**
     * Drops the last layer whenever one exists, even when it then returns null because the source
     * has no bitmap or is not a cut layer.
     */
    protected EditLayer copyLayer(EditLayer srcLayer) {
        if (!this.layers.isEmpty()) {
            this.layers.remove(this.layers.size() - 1);
        }

        EditLayer result = null;
        if (srcLayer.getBitmap() != null) {
            if (srcLayer instanceof CutLayer) {
                result = new CutLayer(this.context, srcLayer.getBitmap());
                ((CutLayer) result).setCutInfo(((CutLayer) srcLayer).getCutInfo().clone());
            } else if (srcLayer instanceof CutImageLayer) {
                result = new CutImageLayer(this.context, srcLayer.getBitmap());
                ((CutImageLayer) result).setMask(((CutImageLayer) srcLayer).getMask().clone());
            }
        }

        if (result == null) {
            return null;
        }

        // Display rect and buttons come from the source, while sticker and controller are new
        // copies; rebinding makes the cloned controller act on the copy.
        result.setDisplayRect(srcLayer.getSticker().getDisplayRect());
        result.setButtons(srcLayer.getButtons());
        result.setSticker(srcLayer.getSticker().copy());
        result.setController(srcLayer.getController().clone());
        result.getController().bindLayer(result);

        // Offsets the copy by 50 in x and in y from the source before applying the transform.
        result.getSticker().translate(50, 50);
        result.applyTransform();
        result.refresh();
        result.setManager(this);
        return result;
    }

    /**
     * Returns false for a null or recycled bitmap, when ten layers already exist, or before
     * displayRect is set.
     */
    public boolean addLayer(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && this.getLayerCount() < 10) {
            if (this.displayRect == null) {
                return false;
            } else {
                // At density 3, a bitmap 200 px wide gets scale 1.5 (density divided by 2), and
                // one 800 px wide gets 0.75 (density divided by 4).
                float scale = this.context.getResources().getDisplayMetrics().density / (float) (bitmap.getWidth() < 250 ? 2 : 4);

                CutLayer layer = new CutLayer(this.context, bitmap);
                layer.setButtons(this.buttons);
                layer.setDisplayRect(this.displayRect);
                layer.setScale(scale, scale);
                layer.setLayerListener(this.layerListener);
                layer.setManager(this);
                // The id is the size of bitmaps before the append below. With two bitmaps stored,
                // the new layer gets id 2 and its bitmap lands at index 2.
                CutItemData data = new CutItemData(this.bitmaps.size(), "Origin");
                layer.setCutInfo(data);
                this.layers.add(layer);
                this.bitmaps.add(bitmap);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Swaps the layer's bitmap and stores path, resId and scale as the name, order and scale of
     * its cut info or mask. getBitmap reads from bitmaps, which this method does not update.
     */
    public void updateLayer(int layerIndex, Bitmap bitmap, String path, int resId, float scale) {
        if (this.layers != null && !this.layers.isEmpty()) {
            if (layerIndex < this.layers.size()) {
                EditLayer layer = this.layers.get(layerIndex);
                layer.setBitmap(bitmap);
                if (layer instanceof CutLayer) {
                    CutLayer cutLayer = (CutLayer) layer;
                    cutLayer.getCutInfo().setName(path);
                    cutLayer.getCutInfo().setOrder(resId);
                    cutLayer.getCutInfo().setScale(scale);
                } else if (layer instanceof CutImageLayer) {
                    CutImageLayer cutSubLayer = (CutImageLayer) layer;
                    cutSubLayer.getMask().setName(path);
                    cutSubLayer.getMask().setOrder(resId);
                    cutSubLayer.getMask().setScale(scale);
                }

                this.layers.set(layerIndex, layer);
            }
        }
    }
}
