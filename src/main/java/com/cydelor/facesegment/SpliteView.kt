package com.cydelor.facesegment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet

/**
 * The segment view the blur and segment components edit in: a FaceSegmentView whose mask and
 * result they read, and whose bokeh they set by level.
 */
class SpliteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FaceSegmentView(context, attrs) {

    /** The mask painted or segmented so far; null before there is one. */
    val maskImg: Bitmap?
        get() = maskImage

    /** The picture as the view shows it now (mask or bokeh applied). */
    fun saveBitmap(): Bitmap? = resultBitmap

    /** Blurs what lies outside the mask with the given strength and bokeh shape. */
    fun processBokeh(level: Int, type: BokehType) {
        applyBokeh(level, type)
    }

    /** Shows or hides the brush area used to paint the part that stays sharp. */
    fun showBokehDaubArea(show: Boolean, animate: Boolean) {
        setDaubEnable(show)
        if (animate) postInvalidate() else invalidate()
    }

    private var maskColor: Int? = null
    private var ksize = 0
    private var passes = 1
    private var useCloud = false

    /** The mask with its edge smoothed by the kernel size; null before there is a mask. */
    val maskResultImg: Bitmap?
        get() = maskImage?.let { smooth(it.copy(Bitmap.Config.ARGB_8888, true), passes, ksize) }

    /** Shows the mask in this colour; its alpha (how far a pixel is kept) stays. */
    fun setMaskColor(color: Int) {
        maskColor = color
        tintMask()
    }

    fun setKsize(size: Int) {
        ksize = size
    }

    /** Whether the segmentation may ask the cloud service; none is reachable here, so the local cut runs. */
    fun setUseCloud(use: Boolean) {
        useCloud = use
    }

    /** Cuts the picture anew: the mask starts covering all of it, for the brush and eraser to shape. */
    fun doFaceSegment() {
        resetCutout()
        tintMask()
    }

    /** Cuts like doFaceSegment; the mask result is smoothed in that many passes of a size x size box. */
    fun doSmoothBlur(passes: Int, size: Int) {
        this.passes = passes
        ksize = size
        doFaceSegment()
    }

    /** Replaces the mask's content with the given mask, scaled to it. */
    fun setMaskImg(mask: Bitmap) {
        val target = maskImage ?: return
        target.eraseColor(Color.TRANSPARENT)
        Canvas(target).drawBitmap(mask, null, Rect(0, 0, target.width, target.height), Paint(Paint.FILTER_BITMAP_FLAG))
        tintMask()
        postInvalidate()
    }

    private fun tintMask() {
        val color = maskColor ?: return
        val mask = maskImage ?: return
        if (mask.isRecycled || !mask.isMutable) return
        // SRC_IN keeps each pixel's alpha and takes the colour's red, green and blue.
        Canvas(mask).drawColor(color or -0x1000000, PorterDuff.Mode.SRC_IN)
        postInvalidate()
    }

    companion object {
        /** Box-blurs the mask's alpha, rows then columns, passes times; sizes below 2 leave it as it is. */
        @JvmStatic
        fun smooth(mask: Bitmap, passes: Int, size: Int): Bitmap {
            val r = size / 2
            if (r < 1) return mask
            val w = mask.width
            val h = mask.height
            val px = IntArray(w * h)
            mask.getPixels(px, 0, w, 0, 0, w, h)
            val a = IntArray(w * h) { px[it] ushr 24 }
            repeat(passes) {
                boxBlur(a, w, h, r, 1, w)
                boxBlur(a, h, w, r, w, 1)
            }
            for (i in px.indices) px[i] = (a[i] shl 24) or (px[i] and 0xFFFFFF)
            mask.setPixels(px, 0, w, 0, 0, w, h)
            return mask
        }

        /** One pass along lines of length n (step apart), lines being lineStep apart; edges repeat. */
        private fun boxBlur(a: IntArray, n: Int, lines: Int, r: Int, step: Int, lineStep: Int) {
            val line = IntArray(n)
            for (l in 0 until lines) {
                val base = l * lineStep
                for (i in 0 until n) line[i] = a[base + i * step]
                var sum = 0
                for (i in -r..r) sum += line[i.coerceIn(0, n - 1)]
                for (i in 0 until n) {
                    a[base + i * step] = (sum + r) / (2 * r + 1)
                    sum += line[(i + r + 1).coerceAtMost(n - 1)] - line[(i - r).coerceAtLeast(0)]
                }
            }
        }
    }
}
