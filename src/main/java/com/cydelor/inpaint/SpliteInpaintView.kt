package com.cydelor.inpaint

import android.content.Context
import android.graphics.Bitmap

/**
 * The erase-brush view with its history: each stroke's result is a step that undo takes back and
 * redo puts again.
 */
class SpliteInpaintView(context: Context) : InpaintView(context) {
    private var image: Bitmap? = null
    private val done = ArrayList<Bitmap>()
    private val undone = ArrayList<Bitmap>()

    override val shown: Bitmap?
        get() = done.lastOrNull() ?: image

    fun setImage(bitmap: Bitmap) {
        image = bitmap
        done.clear()
        undone.clear()
        invalidate()
    }

    override fun onInpainted(result: Bitmap) {
        done.add(result)
        undone.clear()
    }

    /** Steps of a kind: 1 those redo can put again, otherwise those undo can take back. */
    fun getPathCount(kind: Int): Int = if (kind == 1) undone.size else done.size

    fun hasPath(kind: Int): Boolean = getPathCount(kind) > 0

    fun undo() {
        if (done.isNotEmpty()) {
            undone.add(done.removeAt(done.size - 1))
            invalidate()
        }
    }

    fun redo() {
        if (undone.isNotEmpty()) {
            done.add(undone.removeAt(undone.size - 1))
            invalidate()
        }
    }

    /** The picture with the strokes done so far removed. */
    fun getResultBitmap(): Bitmap? = shown

    fun release() {
        image = null
        done.clear()
        undone.clear()
        lastMask = null
    }
}
