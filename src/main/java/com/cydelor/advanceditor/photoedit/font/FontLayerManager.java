package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Typeface;

import com.cydelor.advanceditor.photoedit.widget.layer.LayerManager;

/** Manages the text layers over a picture. */
public class FontLayerManager extends LayerManager<TextLayer> {
    public FontLayerManager(Context context) {
        super(context);
    }

    /** Adds a text layer in the middle of the picture and selects it; false before the picture is placed. */
    public boolean addText(String text, float scale) {
        if (displayRect == null) {
            return false;
        }
        TextSticker sticker = new TextSticker();
        sticker.setText(text);
        TextLayer layer = new TextLayer(context, sticker);
        layer.setConfig(buttons);
        layer.setDisplayRect(displayRect);
        layer.setScale(scale, scale);
        layer.setManager(this);
        layer.setLayerListener(layerListener);
        layers.add(layer);
        current = layer;
        return true;
    }

    /** Selects the text layer at index; other indexes leave the selection. */
    public void setFontIndex(int index) {
        if (index >= 0 && index < layers.size()) {
            current = layers.get(index);
        }
    }

    public void setTypeface(Typeface typeface) {
        if (current != null) {
            current.setTypeface(typeface);
        }
    }
}
