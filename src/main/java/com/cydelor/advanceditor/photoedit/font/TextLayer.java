/*
 * A Layer whose bitmap comes from a TextSticker. That sticker is also stored as the layer's
 * transform and is cast back from it by sticker(). Each text or typeface change updates the
 * sticker and then re-renders the bitmap.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Typeface;

import com.cydelor.advanceditor.photoedit.widget.layer.Layer;

/** A layer showing a text; changing the text or typeface draws its bitmap anew. */
public class TextLayer extends Layer {
    public TextLayer(Context context, TextSticker sticker) {
        // The bitmap is rendered before the super call, and the sticker becomes the transform only
        // after it.
        super(context, sticker.render(context));
        setTransform(sticker);
    }

    private TextSticker sticker() {
        return (TextSticker) getTransform();
    }

    public void setText(String text) {
        sticker().setText(text);
        setBitmap(sticker().render(context));
    }

    public void setTypeface(Typeface typeface) {
        sticker().setTypeface(typeface);
        setBitmap(sticker().render(context));
    }

    @Override
    public Layer clone() {
        // Copies the sticker so the clone's text and transform are independent, then offsets the
        // clone by 50 on each axis from the original.
        TextLayer copy = new TextLayer(context, (TextSticker) sticker().copy());
        copy.setConfig(getConfig());
        copy.moveBy(50f, 50f);
        return copy;
    }
}
