package com.calnonex.component.base.component.edit.param

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.stroke.StrokeType

/**
 * Of the constructor arguments, only text is public; context is kept privately.
 */
class StrokeEditParam(inputBitmap: Bitmap,
                      private val context: Context,
                      val text: String?,
                      layerId: String) {

    /**
     * Private and starts at NONE; applyType is where a StrokeType is passed in.
     */
    private var type = StrokeType.NONE

    fun applyWidth(width: Float?) {
    }

    fun applySize(size: Float) {
    }

    fun applyColor(strokeColor: String?) {
    }

    fun applyOpacity(opacity: Float) {
    }

    fun applyLabel(label: String) {
    }

    fun applyCount(count: Int) {
    }

    fun applyMask(bmp: Bitmap?) {
    }

    fun applyType(strokeType: StrokeType) {

    }
}
