package com.calnonex.component.staticedit

import android.graphics.Bitmap

/**
 * Returns whatever saveMaskBitmap returns for this bitmap.
 */
fun CutoutEditInterface.saveMaskJob(maskBitmap: Bitmap): String {
    return saveMaskBitmap(maskBitmap)
}
