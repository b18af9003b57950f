/*
 * Writes the sky result bitmap to the given path through saveBitmap and returns its result.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal suspend fun CutoutEditInterface.skyResultJob(skyResultImg: Bitmap, skyP2_1Path: String): String {
    return saveBitmap(skyResultImg, skyP2_1Path)
}
