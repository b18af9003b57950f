package com.cydelor.advanceditor.photoedit.stamp.eraser;

import android.content.Context;
import android.view.View;

/** The stamp eraser's view: open while a stamp is erased by hand. */
public class StampEraserView extends View {
    public StampEraserView(Context context) {
        super(context);
    }

    public void refresh() {
        invalidate();
    }

    /** Back closes the eraser when it is open. */
    public boolean handleBack() {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        setVisibility(GONE);
        return true;
    }
}
