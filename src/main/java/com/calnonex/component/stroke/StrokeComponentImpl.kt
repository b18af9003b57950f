/*
 * Builds an outlined picture and passes it to the callback. createStrokeBitmap uses fixed
 * defaults, while applyEditParam takes width, colour, pattern and opacity from the edit param.
 * Both go through outline, which computes each pixel's distance to the shape with a two-pass
 * chamfer transform and then places the ring under the original pixels.
 */
package com.calnonex.component.stroke

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.calnonex.component.base.component.edit.param.StrokeEditParam
import com.calnonex.component.base.component.stroke.StrokeComponent
import com.calnonex.component.base.component.stroke.StrokeType

/**
 * Outlines a cut-out: the ring within the stroke width around its opaque pixels is painted in the
 * stroke colour (or the stroke pattern, tiled), and the cut-out is laid over it.
 */
class StrokeComponentImpl : StrokeComponent {

    /** The automatic outline: white, 10 px, the values a default stroke is saved with. */
    override fun createStrokeBitmap(
        maskBitmap: Bitmap,
        context: Context,
        strokeResPath: String,
        strokeInnerLine: String?,
        callback: ((Bitmap?) -> Unit)?
    ) {
        // The callback gets null when the mask bitmap is recycled.
        callback?.invoke(outline(maskBitmap, DEFAULT_WIDTH, Color.WHITE, null, 1f))
    }

    override fun applyEditParam(strokeEditParam: StrokeEditParam, callback: (Bitmap?) -> Unit) {
        with(strokeEditParam) {
            // NONE gives width 0, so outline returns an unchanged copy.
            val width = if (type == StrokeType.NONE) 0f else width
            val color = if (color == -1) Color.WHITE else color
            // mask, when given and not recycled, is tiled as the ring's pattern.
            callback(outline(inputBitmap, width, color, mask, opacity))
        }
    }

    private fun outline(src: Bitmap, width: Float, color: Int, pattern: Bitmap?, opacity: Float): Bitmap? {
        if (src.isRecycled) return null
        val w = src.width
        val h = src.height
        val pixels = IntArray(w * h)
        src.getPixels(pixels, 0, w, 0, 0, w, h)
        // Chamfer distance of every pixel to the nearest opaque pixel of the cut-out.
        val far = Float.MAX_VALUE / 2
        // Pixels with alpha 128 or more are the shape, at distance 0; the rest start at half of
        // Float.MAX_VALUE so adding a step stays finite.
        val dist = FloatArray(w * h) { if (Color.alpha(pixels[it]) >= 128) 0f else far }
        // The first pass takes the left and upper neighbours and the backward pass the right and
        // lower ones, so together they reach every direction. A pixel 2 right and 1 down of the
        // shape gets 1 + 1.414 = 2.414, near the true 2.236.
        for (y in 0 until h) for (x in 0 until w) {
            val i = y * w + x
            var d = dist[i]
            if (x > 0) d = minOf(d, dist[i - 1] + 1f)
            if (y > 0) {
                d = minOf(d, dist[i - w] + 1f)
                if (x > 0) d = minOf(d, dist[i - w - 1] + DIAGONAL)
                if (x < w - 1) d = minOf(d, dist[i - w + 1] + DIAGONAL)
            }
            dist[i] = d
        }
        for (y in h - 1 downTo 0) for (x in w - 1 downTo 0) {
            val i = y * w + x
            var d = dist[i]
            if (x < w - 1) d = minOf(d, dist[i + 1] + 1f)
            if (y < h - 1) {
                d = minOf(d, dist[i + w] + 1f)
                if (x < w - 1) d = minOf(d, dist[i + w + 1] + DIAGONAL)
                if (x > 0) d = minOf(d, dist[i + w - 1] + DIAGONAL)
            }
            dist[i] = d
        }
        val ringAlpha = opacity.coerceIn(0f, 1f)
        val out = IntArray(w * h)
        for (i in out.indices) {
            val top = pixels[i]
            // Pixels beyond the width keep their colour; shape pixels are at distance 0 and get
            // the ring under them, which shows through their transparent parts.
            if (dist[i] > width || width <= 0f) {
                out[i] = top
                continue
            }
            // A pattern is tiled by wrapping pixel coordinates by its size; a recycled one falls
            // back to the colour.
            val ring = pattern?.takeIf { !it.isRecycled }
                ?.let { it.getPixel((i % w) % it.width, (i / w) % it.height) } ?: color
            // Opacity scales the ring's alpha: 0.5 on an opaque colour gives 127.
            out[i] = over(top, Color.argb((Color.alpha(ring) * ringAlpha).toInt(), Color.red(ring), Color.green(ring), Color.blue(ring)))
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
    }

    /** Source-over of two non-premultiplied colours. */
    private fun over(top: Int, bottom: Int): Int {
        val ta = Color.alpha(top) / 255f
        val ba = Color.alpha(bottom) / 255f * (1 - ta)
        val a = ta + ba
        // When both colours are fully transparent, returning early avoids a division by zero.
        if (a <= 0f) return Color.TRANSPARENT
        // Channels are weighted by each colour's share of the result alpha; red at alpha 128 over
        // opaque white gives alpha about 255 and green about 127.
        fun mix(t: Int, b: Int) = ((t * ta + b * ba) / a).toInt()
        return Color.argb((a * 255).toInt(), mix(Color.red(top), Color.red(bottom)),
            mix(Color.green(top), Color.green(bottom)), mix(Color.blue(top), Color.blue(bottom)))
    }

    private companion object {
        const val DEFAULT_WIDTH = 10f
        /**
         * Chamfer cost of a diagonal step, about the square root of 2.
         */
        const val DIAGONAL = 1.4142135f
    }
}
