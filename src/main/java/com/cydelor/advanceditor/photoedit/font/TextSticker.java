/*
 * Holds the text and typeface for a text layer, on top of the layer's transform data. It renders
 * them to a tight white ARGB bitmap. copy() duplicates the transform through copyFrom and carries
 * over the text and typeface.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.cydelor.advanceditor.photoedit.widget.layer.LayerTransform;

/** The transform of a text layer, with the text and typeface it draws. */
public class TextSticker extends LayerTransform implements TextTransform {
    /**
     * A new sticker starts with empty text, which render turns into a 1-pixel-wide bitmap.
     */
    private String text = "";
    private Typeface typeface = Typeface.DEFAULT;

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** The text drawn in white at 32 dp on a transparent bitmap just large enough for it. */
    public Bitmap render(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(typeface);
        paint.setTextSize(32 * context.getResources().getDisplayMetrics().density);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The measured advance width is rounded up and kept at least 1, because createBitmap
        // rejects a zero size, such as with empty text.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        // The height runs from ascent (negative) to descent. For example, an ascent of -30 and a
        // descent of 8 give 38.
        int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Putting the baseline at -ascent places the top of the tallest glyphs at y = 0.
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }

    @Override
    public LayerTransform copy() {
        TextSticker copy = new TextSticker();
        copy.copyFrom(this);
        copy.text = text;
        // The Typeface reference is shared, not duplicated.
        copy.typeface = typeface;
        return copy;
    }
}
