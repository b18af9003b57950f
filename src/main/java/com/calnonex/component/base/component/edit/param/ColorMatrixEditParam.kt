/*
 * Mutable settings for a color-matrix edit of an input bitmap, plus a slot for the result bitmap.
 */
package com.calnonex.component.base.component.edit.param

import android.content.Context
import android.graphics.Bitmap

class ColorMatrixEditParam(val inputBitmap: Bitmap,
                           val context: Context,
                           val path: String?,
                           layerId: String) {

    /**
     * Starts as the nine-entry 3x3 identity, written row by row, and may be set to null.
     */
    var matrix: FloatArray? = floatArrayOf(
        1f, 0f, 0f,
        0f, 1f, 0f,
        0f, 0f, 1f
    )
    var alpha: Float? = null
    var label =""

    var resultBitmap:Bitmap? = null
}
