/*
 * Draws a filled circle centred in the view, then a stroked ring of the same radius on top of it.
 * Colours, stroke width and radius come from XML attributes at construction and can be changed
 * later through the cr* properties. onDraw reuses one Paint, switching it from fill to stroke on
 * every frame, and rebuilds the ring's bounding rectangle from the current view size. The crRadius
 * setter posts a redraw, while the other setters only store their value for the next draw.
 */
package com.cydelor.justshot.advanceedit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.cydelor.justshot.R

class CircleRingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var strokeColor = Color.WHITE   //描边画笔颜色
    private var solidColor = Color.WHITE  //实心填充颜色
    private var strokeWidth = 4f //描边画笔宽度
    private var radius = 20f //圆形的半径，默认为20就是20像素
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG) //画笔
    private var strokeRect = RectF() //描边的矩形

    init {
        // defStyleRes is 0, so values come from the XML, from the theme via defStyleAttr, or from
        // the literal fallbacks below.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleRingView, defStyleAttr, 0)
        // 属性下标：0 半径，1 填充颜色，2 描边颜色，3 描边宽度
        strokeColor = typedArray.getColor(2, Color.WHITE)
        solidColor = typedArray.getColor(1, Color.WHITE)
        // getDimension converts to pixels, so 2dp on a density-2 screen gives 4f; the fallback 4f
        // is already in pixels.
        strokeWidth = typedArray.getDimension(3, 4f)
        radius = typedArray.getDimension(0, 20f)
        // The TypedArray is returned to its pool here, so every read must come before this line.
        typedArray.recycle()
        // Keeps the view's own onDraw from being skipped.
        setWillNotDraw(false)
    }

    var crStrokeColor: Int
        get() = this.strokeColor
        set(color) {
            this.strokeColor = color
        }
    var crSolidColor: Int
        get() = this.solidColor
        set(color) {
            this.solidColor = color
        }
    var crStrokeWidth: Float
        get() = this.strokeWidth
        set(width) {
            this.strokeWidth = width
        }
    var crRadius: Float
        get() = this.radius
        set(radius) {
            this.radius = radius
            // postInvalidate may be called from any thread and schedules onDraw with the new
            // radius.
            this.postInvalidate()
        }

    /**
     * onDraw overwrites all four edges of this rectangle on each draw, so only the object assigned
     * here matters, not its values.
     */
    var strokeRectF: RectF
        get() = this.strokeRect
        set(rectF) {
            this.strokeRect = rectF
        }

    var crPaint: Paint
        get() = this.paint
        set(paint) {
            this.paint = paint
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The fill is drawn first so the stroke covers its edge.
        paint.style = Paint.Style.FILL
        paint.color = solidColor
        canvas.drawCircle(width * 0.5f, height * 0.5f, radius, paint)
        paint.style = Paint.Style.STROKE
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
        // This is a square of side 2 × radius at the centre; a 100×60 view with radius 20 gives
        // (30, 10, 70, 50). The stroke is centred on this outline, so half the stroke width lies
        // outside the radius.
        strokeRect.left = width * 0.5f - radius
        strokeRect.top = height * 0.5f - radius
        strokeRect.right = width * 0.5f + radius
        strokeRect.bottom = height * 0.5f + radius
        // A start angle of 360 equals 0 and a 360 sweep closes the circle; useCenter false draws
        // only the outline.
        canvas.drawArc(strokeRect, 360f, 360f, false, paint)
    }
}
