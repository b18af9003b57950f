/*
 * Touch events build a path in view coordinates over the picture that shown supplies. When the
 * finger lifts, the path is mapped through the inverse of the fit matrix into a mask of the
 * picture's size, and fillFromSurroundings rebuilds the masked pixels of a mutable copy. That copy
 * goes to onInpainted and then to the InpaintListener. lastMask keeps the mask's alpha so that
 * showMask can tint it over the picture.
 */
package com.cydelor.inpaint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

/**
 * Shows a picture and lets the finger paint over it; when a stroke ends, the painted pixels are
 * filled in from their surroundings.
 */
open class InpaintView(context: Context) : View(context) {

    interface ActionUpListener {
        fun onActionUp()
    }

    interface InpaintListener {
        fun onInpainted(result: Bitmap)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        // Width is in view pixels, and the mask canvas scales it too, so over a picture twice the
        // view's size a stroke covers 80 picture pixels.
        strokeWidth = 40f
        color = Color.RED
    }
    private var maskColor = Color.RED
    private var paintVisible = false
    private var maskVisible = false
    private val path = Path()
    private val toImage = Matrix()
    private var actionUpListener: ActionUpListener? = null
    private var inpaintListener: InpaintListener? = null
    /**
     * Alpha-only mask of the latest stroke, in picture pixels.
     */
    protected var lastMask: Bitmap? = null

    /** The picture shown and painted on. */
    protected open val shown: Bitmap? = null

    fun setPaintVisible(visible: Boolean) {
        paintVisible = visible
        invalidate()
    }

    fun showMask(visible: Boolean) {
        maskVisible = visible
        invalidate()
    }

    fun setPaintColor(color: Int) {
        paint.color = color
    }

    fun setMaskColor(color: Int) {
        maskColor = color
    }

    fun setPaintWidth(width: Float) {
        paint.strokeWidth = width
    }

    fun setActionUpListener(listener: ActionUpListener?) {
        actionUpListener = listener
    }

    fun setInpaintListener(listener: InpaintListener?) {
        inpaintListener = listener
    }

    /** Maps the picture into the view, centred and scaled to fit. */
    private fun toView(image: Bitmap): Matrix {
        val matrix = Matrix()
        // CENTER scales by the smaller ratio and centres the result: a 400x200 picture in an
        // 800x800 view scales by 2 and sits 200 px down.
        matrix.setRectToRect(
            RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER
        )
        return matrix
    }

    override fun onDraw(canvas: Canvas) {
        val image = shown ?: return
        val matrix = toView(image)
        canvas.drawBitmap(image, matrix, null)
        if (maskVisible) {
            // An alpha-only bitmap is drawn in the paint's colour, so the mask appears in
            // maskColor.
            lastMask?.let { canvas.drawBitmap(it, matrix, Paint().apply { color = maskColor }) }
        }
        if (paintVisible) {
            canvas.drawPath(path, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false on the down event means the view gets no more of that gesture.
        val image = shown ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                path.reset()
                path.moveTo(event.x, event.y)
                paintVisible = true
            }
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                // A tap leaves only a moveTo, which draws nothing; the tiny offset gives a segment
                // for the round cap to paint.
                path.lineTo(event.x + 0.1f, event.y)
                paintVisible = false
                // Runs before path.reset, since it draws this path.
                removePainted(image)
                path.reset()
                // onInpainted has already run by the time this listener hears of the lift.
                actionUpListener?.onActionUp()
            }
            MotionEvent.ACTION_CANCEL -> {
                paintVisible = false
                path.reset()
            }
        }
        invalidate()
        return true
    }

    /** Draws the stroke into a mask of the picture's size and fills the masked pixels. */
    private fun removePainted(image: Bitmap) {
        toView(image).invert(toImage)
        val mask = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask)
        // Maps view coordinates onto picture pixels for the path drawn next.
        canvas.concat(toImage)
        // The copied paint keeps width, cap and join. fillFromSurroundings counts any
        // non-transparent pixel as painted, including antialiased edges.
        canvas.drawPath(path, Paint(paint).apply { color = Color.WHITE })
        val result = image.copy(Bitmap.Config.ARGB_8888, true)
        fillFromSurroundings(result, mask)
        lastMask = mask.extractAlpha()
        onInpainted(result)
        inpaintListener?.onInpainted(result)
    }

    /** A stroke was removed; result is the picture without it. */
    protected open fun onInpainted(result: Bitmap) {
    }

    companion object {
        /**
         * Fills the pixels under the mask ring by ring from the outside in: each takes the mean of
         * its already known neighbours.
         */
        fun fillFromSurroundings(image: Bitmap, mask: Bitmap) {
            val w = image.width
            val h = image.height
            val pixels = IntArray(w * h)
            val masked = IntArray(w * h)
            image.getPixels(pixels, 0, w, 0, 0, w, h)
            mask.getPixels(masked, 0, w, 0, 0, w, h)
            // A pixel is known where the mask is fully transparent.
            val known = BooleanArray(w * h) { Color.alpha(masked[it]) == 0 }
            var unknown = (0 until w * h).filter { !known[it] }
            while (unknown.isNotEmpty()) {
                // New values wait here until the pass ends, so each ring reads only older pixels:
                // a 5x1 row masked at x 1 to 3 fills x 1 and 3 first, then x 2.
                val filled = HashMap<Int, Int>()
                for (i in unknown) {
                    val x = i % w
                    val y = i / w
                    var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                    for (dy in -1..1) for (dx in -1..1) {
                        val nx = x + dx
                        val ny = y + dy
                        // Scans the 3x3 block, skipping cells outside the picture or still
                        // unknown.
                        if (nx < 0 || ny < 0 || nx >= w || ny >= h || !known[ny * w + nx]) continue
                        val c = pixels[ny * w + nx]
                        a += Color.alpha(c); r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++
                    }
                    if (n > 0) filled[i] = Color.argb(a / n, r / n, g / n, b / n)
                }
                // No unknown pixel has a known neighbour, as when the whole picture is masked, so
                // those pixels keep their old colours.
                if (filled.isEmpty()) break
                for ((i, c) in filled) {
                    pixels[i] = c
                    known[i] = true
                }
                unknown = unknown.filter { !known[it] }
            }
            image.setPixels(pixels, 0, w, 0, 0, w, h)
        }
    }
}
