package com.cydelor.justshot.templateedit.watermark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * Draws the app's mark into the bottom-right corner of a saved picture. The caller gets a copy
 * with the mark, or null when there was no usable picture.
 */
class WatermarkHelper {
    private var lastResult: Bitmap? = null

    fun addWatermark(source: Bitmap?, callback: (Bitmap?) -> Unit) {
        if (source == null || source.isRecycled) {
            callback(null)
            return
        }
        val result = source.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(result)
        val textSize = (minOf(result.width, result.height) / 24f).coerceAtLeast(10f)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            this.textSize = textSize
            setShadowLayer(textSize / 8, 0f, 0f, Color.BLACK)
            textAlign = Paint.Align.RIGHT
        }
        val margin = textSize / 2
        canvas.drawText(WATERMARK_TEXT, result.width - margin, result.height - margin, paint)
        lastResult = result
        callback(result)
    }

    /** Frees the last picture made here; the caller is done with it. */
    fun release() {
        lastResult?.let { if (!it.isRecycled) it.recycle() }
        lastResult = null
    }

    companion object {
        const val WATERMARK_TEXT = "SweetSnap"
    }
}
