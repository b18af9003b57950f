/*
 * Draws a circular download ring: a scaled template bitmap at the view's top-left corner, with a
 * stroked arc over it that starts at the top (270°) and sweeps clockwise in proportion to
 * progress. setProgress turns a percentage into sweepAngle and requests layout. onLayout then
 * stores the view size and reloads the bitmap, and onDraw paints both from those stored values.
 */
package com.cydelor.fx.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.cydelor.fx.R

class FxDownloadProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    // 绘制进度弧的画笔
    private val progressPaintLazy = lazy {
        // 设置画笔
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // 设置画笔宽度
            strokeWidth = resources.getDimension(R.dimen.dp_4)
            // 设置画笔样式
            style = Paint.Style.STROKE
            color = Color.parseColor("#DA6BFF")
        }
    }

    // 绘制模板图标
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Null until the first layout; onDraw skips it while it is null or recycled.
     */
    private var progressBitmap: Bitmap? = null

    /**
     * Same dimension as the stroke width. Insetting the arc rectangle by it keeps the stroke,
     * which is centred on the path, inside the view bounds.
     */
    private val strokeInset = resources.getDimension(R.dimen.dp_4)

    private var viewWidth = 0

    private var viewHeight = 0

    // 加载模板Bitmap
    private fun loadBitmap() {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.fx_template_download)
        val templateWidth = bitmap.width
        val templateHeight = bitmap.height
        val newW = resources.getDimension(R.dimen.dp_72)
        val newH = resources.getDimension(R.dimen.dp_72)
        // The x and y scale factors are separate, so the aspect ratio is not kept. For example, a
        // 144×96 px image with dp_72 at 216 px is scaled by 1.5 and 2.25.
        val newBitmap = Matrix().let {
            val scaleWidth = newW / templateWidth
            val scaleHeight = newH / templateHeight
            it.postScale(scaleWidth, scaleHeight)
            Bitmap.createBitmap(bitmap, 0, 0, templateWidth, templateHeight, it, true)
        }
        progressBitmap = newBitmap
    }

    // 下载进度角度
    private var sweepAngle: Float = -1f

    fun setProgress(progress: Float) {
        // 25 gives 90°, and 100 gives a full 360° circle.
        val newSweepAngle = progress / 100f * 360f
        // Angles outside 0..360, which come from progress outside 0..100, are ignored, as is a
        // repeat of the current angle.
        if (newSweepAngle >= 0 && newSweepAngle <= 360 && newSweepAngle != sweepAngle) {
            sweepAngle = newSweepAngle
            // Starts a new layout pass, which runs onLayout and therefore decodes the bitmap
            // again.
            this.requestLayout()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        progressBitmap?.run {
            if (!isRecycled) {
                canvas?.drawBitmap(this, 0f, 0f, bitmapPaint)
            }
        }
        // The rectangle uses the size saved in onLayout. A start angle of 270° is the top of the
        // circle, and a positive sweep runs clockwise.
        canvas?.drawArc(
            RectF(strokeInset, strokeInset, viewWidth - strokeInset, viewHeight - strokeInset),
            270f,
            sweepAngle,
            false,
            progressPaintLazy.value
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Saved for onDraw. The bitmap is decoded and scaled again on every layout pass, including
        // the one that follows each accepted progress change.
        viewWidth = width
        viewHeight = height
        // 加载模板Bitmap
        loadBitmap()
    }
}
