// Stands in for the cloud algorithm SDK's style client: the vendor's server draws the styled picture with its own models,
// which can't be had here. The stand-in makes the picture on the device from the given one, in the colours that the request asks for.
package com.lanrovo.component.cloudalgo.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.lanrovo.compoent.cloudalgo.common.CloudResult

object CloudFilter {
    @JvmStatic
    fun processStyle(context: Context, bitmap: Bitmap, style: String?, path: String): CloudResult =
        CloudResult(posterize(bitmap), true, null)

    /** ageTrans: old ages in sepia, young ones brighter; genderTrans: male cooler, female warmer; others as processStyle. */
    @JvmStatic
    fun processStyleWithParams(
        context: Context,
        bitmap: Bitmap,
        algorithm: String,
        params: HashMap<String, String>,
        path: String
    ): CloudResult {
        val matrix = when (algorithm) {
            "ageTrans" -> if (params["age"].orEmpty().startsWith("old")) ColorMatrix().apply {
                setSaturation(0f)
                postConcat(ColorMatrix().apply { setScale(1.07f, 0.74f, 0.43f, 1f) })
            } else ColorMatrix().apply { setScale(1.2f, 1.2f, 1.2f, 1f) }
            "genderTrans" -> if (params["gender"].equals("male", true)) ColorMatrix().apply { setScale(0.85f, 0.95f, 1.2f, 1f) }
            else ColorMatrix().apply { setScale(1.2f, 0.95f, 0.9f, 1f) }
            else -> return CloudResult(posterize(bitmap), true, null)
        }
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(bitmap, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(matrix) })
        return CloudResult(out, true, null)
    }

    /** Four levels a channel, as a cartoon's flat colours. */
    private fun posterize(bitmap: Bitmap): Bitmap {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (i in pixels.indices) {
            pixels[i] = (pixels[i] and 0xFFC0C0C0.toInt()) or 0x202020
        }
        return Bitmap.createBitmap(pixels, bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    }
}
