package com.cydelor.advanceditor.editbase;

import android.graphics.Bitmap;

/** What an edit engine is opened with: the source picture and the scale it is shown at. */
public class EditParam {
    public Bitmap source;
    public float scale;

    public EditParam(Bitmap source, float scale) {
        this.source = source;
        this.scale = scale;
    }
}
