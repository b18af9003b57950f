/*
 * Bundles an input bitmap, context and path with overlay view settings; layerId is not stored.
 */
package com.calnonex.component.base.component.edit.param

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

class ViewEditParam(val inputBitmap: Bitmap,
                    val context: Context ,
                    val path: String?,
                     layerId: String) {
    var title = ""
    var ratio = 0f
    /**
     * overlay starts as null and visible starts as true.
     */
    var overlay: ViewGroup? = null
    var visible = true

    fun applyBitmap(bmp: Bitmap?) {
    }
}
