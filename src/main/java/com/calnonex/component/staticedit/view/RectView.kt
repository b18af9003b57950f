package com.calnonex.component.staticedit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View

/**
 * Draws the frame of the selected layer: a border around rect, turned by rotate degrees about the
 * rect's centre. With a clip size set, the frame is a clipWidth x clipHeight box centred in rect.
 */
class RectView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 4f
    }
    private val rect = Rect()
    private var rotate = 0f
    private var clipWidth = 0
    private var clipHeight = 0

    /** The value is kept as given; the frame always turns about the centre of its rect. */
    var rotateCenter = 0
        private set

    fun setRect(rect: Rect) {
        this.rect.set(rect)
        invalidate()
    }

    fun setRotate(rotate: Float) {
        this.rotate = rotate
        invalidate()
    }

    fun setRotateCenter(rotateCenter: Int) {
        this.rotateCenter = rotateCenter
    }

    fun setClipRect(width: Int, height: Int) {
        clipWidth = width
        clipHeight = height
        invalidate()
    }

    /** Draws the whole rect again. */
    fun setClipRect() = setClipRect(0, 0)

    fun setBorderWidth(width: Int) {
        paint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setBorderColor(color: Int) {
        paint.color = color
        invalidate()
    }

    /** The box that onDraw frames, before rotation. */
    fun frameRect(): RectF {
        val cx = rect.exactCenterX()
        val cy = rect.exactCenterY()
        return if (clipWidth > 0 && clipHeight > 0) {
            RectF(cx - clipWidth / 2f, cy - clipHeight / 2f, cx + clipWidth / 2f, cy + clipHeight / 2f)
        } else {
            RectF(rect)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (rect.isEmpty) return
        canvas.save()
        canvas.rotate(rotate, rect.exactCenterX(), rect.exactCenterY())
        canvas.drawRect(frameRect(), paint)
        canvas.restore()
    }
}
