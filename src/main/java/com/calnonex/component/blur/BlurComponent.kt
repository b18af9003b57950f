package com.calnonex.component.blur

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.blur.BlurProcessor
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.cydelor.facesegment.FaceSegmentView
import com.cydelor.facesegment.SpliteView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Blurs the background of a picture: what the mask covers stays sharp, the rest is blurred (three
 * box-blur passes, close to a Gaussian). In the editor it also drives the segment view the user
 * paints the mask in.
 */
class BlurComponent : BlurProcessor {
    /** Steps of the view-based blur that the screen follows. */
    interface BlurCallback {
        fun finishHandleEffect()
        fun onSaveResultFinish()
    }

    var mFaceDetectView: SpliteView? = null
    var blurCallback: BlurCallback? = null
    /** The mask saved from the view by the last save. */
    var maskPathBmp: Bitmap? = null
    /** A copy of the view's mask made by the last save. */
    var bmpErase: Bitmap? = null
    var isUpdateBrush = false
    val componentScope: CoroutineScope = MainScope()
    private var job: Job? = null

    /** Applies a bokeh of the given strength in the segment view. */
    fun updateBlurEffect(level: Int, type: FaceSegmentView.BokehType) {
        val view = mFaceDetectView ?: return
        isUpdateBrush = true
        componentScope.launch { UpdateBlurEffectTask(view, level, type, this@BlurComponent).run() }
    }

    /** Keeps the view's mask and result, then tells the callback. */
    fun saveBlurResult() {
        componentScope.launch { SaveBlurResultTask(this@BlurComponent).run() }
    }

    /** The action's intensity (0 to 1) sets the blur radius, up to 25 px. */
    override fun processBlur(
        context: Context,
        blurAction: IAction,
        inputBitmap: Bitmap,
        maskBitmap: Bitmap,
        callback: (Bitmap) -> Unit
    ) {
        val radius = Math.round((blurAction.intensity ?: 0.5f).coerceIn(0f, 1f) * MAX_RADIUS)
        run(inputBitmap, maskBitmap, radius, callback)
    }

    /** The level is the blur radius in px; every shape is blurred the same way. */
    override fun processBokeh(
        context: Context,
        bokehType: FaceSegmentView.BokehType,
        inputBitmap: Bitmap,
        maskBitmap: Bitmap,
        level: Int,
        callback: (Bitmap) -> Unit
    ) {
        run(inputBitmap, maskBitmap, level.coerceIn(0, MAX_RADIUS), callback)
    }

    override fun cancel() {
        job?.cancel()
        job = null
    }

    private fun run(input: Bitmap, mask: Bitmap, radius: Int, callback: (Bitmap) -> Unit) {
        cancel()
        job = componentScope.launch {
            val result = withContext(Dispatchers.Default) { blurOutsideMask(input, mask, radius) }
            callback(result)
        }
    }

    companion object {
        const val MAX_RADIUS = 25

        /**
         * A new bitmap of the input's size: each pixel mixes the sharp and the blurred input by the
         * mask's alpha there (opaque mask = sharp). The mask is scaled to the input when sizes
         * differ.
         */
        @JvmStatic
        fun blurOutsideMask(input: Bitmap, mask: Bitmap, radius: Int): Bitmap {
            val w = input.width
            val h = input.height
            val src = IntArray(w * h)
            input.getPixels(src, 0, w, 0, 0, w, h)
            val sizedMask = if (mask.width == w && mask.height == h) mask
            else Bitmap.createScaledBitmap(mask, w, h, true)
            val alpha = IntArray(w * h)
            sizedMask.getPixels(alpha, 0, w, 0, 0, w, h)
            var blurred = src
            if (radius > 0) {
                repeat(3) { blurred = boxBlur(blurred, w, h, radius) }
            }
            val out = IntArray(w * h)
            for (i in out.indices) {
                val a = alpha[i] ushr 24
                out[i] = mix(blurred[i], src[i], a)
            }
            return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
        }

        private fun mix(back: Int, front: Int, a: Int): Int {
            if (a == 255) return front
            if (a == 0) return back
            fun ch(shift: Int) = (((front ushr shift) and 0xFF) * a + ((back ushr shift) and 0xFF) * (255 - a)) / 255
            return (ch(24) shl 24) or (ch(16) shl 16) or (ch(8) shl 8) or ch(0)
        }

        private fun boxBlur(pixels: IntArray, w: Int, h: Int, r: Int): IntArray {
            val tmp = IntArray(pixels.size)
            pass(pixels, tmp, w, h, r, horizontal = true)
            val out = IntArray(pixels.size)
            pass(tmp, out, w, h, r, horizontal = false)
            return out
        }

        private fun pass(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
            val lines = if (horizontal) h else w
            val len = if (horizontal) w else h
            val sums = LongArray(4)
            for (line in 0 until lines) {
                fun at(i: Int): Int {
                    val k = i.coerceIn(0, len - 1)
                    return if (horizontal) src[line * w + k] else src[k * w + line]
                }
                sums.fill(0)
                for (i in -r..r) add(sums, at(i), 1)
                val n = 2 * r + 1
                for (i in 0 until len) {
                    val v = (((sums[0] / n).toInt()) shl 24) or (((sums[1] / n).toInt()) shl 16) or
                        (((sums[2] / n).toInt()) shl 8) or (sums[3] / n).toInt()
                    if (horizontal) dst[line * w + i] = v else dst[i * w + line] = v
                    add(sums, at(i + r + 1), 1)
                    add(sums, at(i - r), -1)
                }
            }
        }

        private fun add(sums: LongArray, c: Int, sign: Int) {
            sums[0] += sign * ((c ushr 24) and 0xFF).toLong()
            sums[1] += sign * ((c ushr 16) and 0xFF).toLong()
            sums[2] += sign * ((c ushr 8) and 0xFF).toLong()
            sums[3] += sign * (c and 0xFF).toLong()
        }
    }
}
