/*
 * Passes the mask bitmap to saveMaskImage and returns its nullable path.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal suspend fun CutoutEditInterface.maskJob(maskBitmap: Bitmap): String? {
    return saveMaskImage(maskBitmap)
}
