/*
 * Strokes a rectangle just inside the view's bounds. The stroke is red until setColor changes the
 * paint and redraws the view.
 */
package com.calnonex.component.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Draws a rectangle round its bounds in the colour set with setColor. */
class BorderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Two density-independent pixels, so the line keeps about the same physical width on every
        // screen.
        strokeWidth = 2f * context.resources.displayMetrics.density
        color = Color.RED
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on its path, so insetting by half its width keeps the whole line
        // inside the view. A 4 px stroke is inset by 2 px.
        val half = paint.strokeWidth / 2
        canvas.drawRect(half, half, width - half, height - half, paint)
    }
}
