package com.calnonex.component.base.component.edit.param

import android.content.Context
import android.graphics.Bitmap

/**
 * Unlike most edit params here, layerId is kept as a public property.
 */
class LayerEditParam2(val inputBitmap: Bitmap,
                        val context: Context,
                        path: String?,
                        val layerId: String) {

    fun applyLayer(path: String) {
    }
}
