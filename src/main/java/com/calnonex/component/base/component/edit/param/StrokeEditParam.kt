package com.calnonex.component.base.component.edit.param

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.stroke.StrokeType

/**
 * Of the constructor arguments, the input bitmap and text are public; context is kept privately.
 */
class StrokeEditParam(val inputBitmap: Bitmap,
                      private val context: Context,
                      val text: String?,
                      layerId: String) {

    /**
     * Starts at NONE; applyType is where a StrokeType is passed in.
     */
    var type = StrokeType.NONE
        private set
    var width = 0f
        private set
    var opacity = 1f
        private set
    var color = -1
        private set
    var mask: Bitmap? = null
        private set

    fun applyWidth(width: Float?) {
        this.width = width ?: 0f
    }

    fun applySize(size: Float) {
    }

    fun applyColor(strokeColor: String?) {
    }

    fun applyOpacity(opacity: Float) {
        this.opacity = opacity
    }

    fun applyLabel(label: String) {
    }

    fun applyColorInt(color: Int) {
        this.color = color
    }

    fun applyMask(bmp: Bitmap?) {
        mask = bmp
    }

    fun applyType(strokeType: StrokeType) {
        type = strokeType
    }
}
