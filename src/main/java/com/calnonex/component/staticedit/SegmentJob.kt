/*
 * Writes the segment bitmap only if needIOSave is true; otherwise it returns an empty path.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal suspend fun CutoutEditInterface.segmentJob(needIOSave: Boolean, segmentBitmap: Bitmap): String? {
    return if (needIOSave) {
        saveSegmentBitmap(segmentBitmap, "")
    } else {
        ""
    }
}
