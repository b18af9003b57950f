/*
 * Writes the ST result bitmap to the given path through saveBitmap.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal fun STEditInterface.saveStP2PathJob(stBmp: Bitmap, path: String?): String? {
    return saveBitmap(stBmp, path)
}
