/*
 * Wraps each draw in an offscreen layer whose alpha comes from the attached CutInfo's opacity, so
 * the whole sticker fades as one image rather than each stroke blending on its own.
 */
package com.cydelor.justshot.editor.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cydelor.advanceditor.photoedit.widget.stickenhance.Sticker;

/** A cut background placed as a sticker, drawn at its info's opacity. */
public class CutBackgroundSticker extends Sticker {
    /**
     * Null until setInfo is called; a null info draws fully opaque.
     */
    private CutInfo info;

    public CutBackgroundSticker(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public CutInfo getInfo() {
        return info;
    }

    public void setInfo(CutInfo info) {
        this.info = info;
    }

    @Override
    public void draw(Canvas canvas) {
        // Opacity is clamped to 0..1 before scaling, so 1.4 gives 255 and 0.5 gives
        // Math.round(127.5) = 128.
        int alpha = info == null ? 255 : Math.round(255 * Math.max(0f, Math.min(1f, info.getOpacity())));
        // super.draw paints into this layer, which restoreToCount blends onto the canvas at alpha.
        int saved = canvas.saveLayerAlpha(null, alpha);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
