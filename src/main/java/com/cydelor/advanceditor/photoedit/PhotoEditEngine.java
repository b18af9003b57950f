package com.cydelor.advanceditor.photoedit;

import android.content.Context;
import android.graphics.Canvas;

import com.cydelor.advanceditor.editbase.EditParam;
import com.cydelor.advanceditor.editbase.engine.EditEngine;

/** Photo edit engine: while the original is asked for, it shows the source picture of its param. */
public class PhotoEditEngine extends EditEngine {
    private boolean showOriginal;

    public PhotoEditEngine(Context context, EditParam param) {
        super(context, param);
    }

    public void setShowOriginal(boolean show) {
        showOriginal = show;
    }

    @Override
    public void draw(Canvas canvas) {
        if (showOriginal && param != null && param.source != null) {
            drawImage(canvas, param.source);
        } else {
            super.draw(canvas);
        }
    }
}
