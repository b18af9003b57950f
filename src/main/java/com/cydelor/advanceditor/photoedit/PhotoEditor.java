package com.cydelor.advanceditor.photoedit;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.advanceditor.editbase.EditState;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.engine.EditorEngine;

/** The engine of the photo editing panels. */
public class PhotoEditor extends EditorEngine {
    public PhotoEditor(Context context, EditorConfig config) {
        super(context, config);
    }

    /** Keeps this bitmap as the newest step and shows it. */
    public void applyBitmap(Bitmap bitmap) {
        getEditState().getImageStore().putBitmap(bitmap);
        reset();
    }

    /** What is shown now: its getBitmap. */
    public PhotoEditor getCurrentState() {
        return this;
    }

    public EditState getHistory() {
        return getEditState();
    }
}
