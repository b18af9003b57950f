/*
 * Saves a mask bitmap through the editor and returns the reported path, or null.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal fun saveMaskBitmap(cutoutEditInterface: CutoutEditInterface, maskBitmap: Bitmap): String? {
    return cutoutEditInterface.saveMaskImage(maskBitmap)
}
