package com.cydelor.advanceditor.photoedit.sticker.layer;

import android.content.Context;

/** Manages sticker layers (see the layer widget's manager for touches and drawing). */
public class LayerManager extends com.cydelor.advanceditor.photoedit.widget.layer.LayerManager<EditLayer> {
    public LayerManager(Context context) {
        super(context);
    }
}
