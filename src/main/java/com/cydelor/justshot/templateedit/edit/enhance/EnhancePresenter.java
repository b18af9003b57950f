package com.cydelor.justshot.templateedit.edit.enhance;

import android.graphics.Bitmap;

/** Enhances the source picture at a status index and keeps the results. */
public interface EnhancePresenter {
    /** The result already made for the index, or null. */
    Bitmap getEnhancedBitmap(int targetIndex);

    void enhance(int targetIndex, String sourcePath);

    void onDestroy();
}
