/*
 * Returns getThumbMaskPath's nullable result for the original mask bitmap.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal suspend fun CutoutEditInterface.saveOrgMaskJob(orgMaskBitmap: Bitmap): String? {
    return getThumbMaskPath(orgMaskBitmap)
}
