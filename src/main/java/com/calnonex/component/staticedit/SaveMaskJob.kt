/*
 * Returns saveMaskImage's nullable path for the given mask bitmap.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal suspend fun CutoutEditInterface.saveMaskJob(maskImg: Bitmap): String? {
    return saveMaskImage(maskImg)
}
