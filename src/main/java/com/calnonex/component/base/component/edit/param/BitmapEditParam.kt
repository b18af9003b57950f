/*
 * Only the context is kept as a property; the bitmap, path and layerId arguments are not stored.
 */
package com.calnonex.component.base.component.edit.param

import android.content.Context
import android.graphics.Bitmap

class BitmapEditParam(inputBitmap: Bitmap,
                      private val context: Context,
                      path: String?,
                      layerId: String) {

    fun applyBitmap(bmp: Bitmap?) {
    }
}
