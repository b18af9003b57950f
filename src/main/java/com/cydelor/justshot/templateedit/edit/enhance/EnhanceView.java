package com.cydelor.justshot.templateedit.edit.enhance;

import android.graphics.Bitmap;

/** The screen that shows enhancement results: a picture for a status index, or an error. */
public interface EnhanceView {
    void onEnhanceResult(Bitmap resultBitmap, int status);

    void onEnhanceFailed(String msg);
}
