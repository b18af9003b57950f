package com.cydelor.advanceditor.photoedit;

import android.content.Context;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.engine.EditorEngine;

/** The engine of the photo editing panels. */
public class PhotoEditor extends EditorEngine {
    public PhotoEditor(Context context, EditorConfig config) {
        super(context, config);
    }
}
