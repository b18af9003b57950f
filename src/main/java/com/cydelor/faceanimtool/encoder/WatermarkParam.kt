package com.cydelor.faceanimtool.encoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import kotlin.math.roundToInt

/**
 * A watermark drawn at the bottom-right corner of each frame: the drawable, its width as a part
 * of the frame's width, and the margin as a part of the frame's width.
 */
class WatermarkParam(
    val drawableRes: Int,
    val widthRatio: Float = 0.25f,
    val marginRatio: Float = 0.02f
) {
    private var aspect = 1f

    fun getWatermarkBitmap(context: Context): Bitmap {
        val bmp = BitmapFactory.decodeResource(context.resources, drawableRes)
            ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        aspect = bmp.height / bmp.width.toFloat()
        return bmp
    }

    fun getWatermarkRect(frameWidth: Int, frameHeight: Int): Rect {
        val w = (frameWidth * widthRatio).roundToInt()
        val h = (w * aspect).roundToInt()
        val margin = (frameWidth * marginRatio).roundToInt()
        val right = frameWidth - margin
        val bottom = frameHeight - margin
        return Rect(right - w, bottom - h, right, bottom)
    }
}
