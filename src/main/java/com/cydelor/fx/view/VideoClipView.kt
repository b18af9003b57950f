/*
 * Draws a trim selector over a strip: two handles whose pixel offsets, leftTransX from the left
 * edge and rightTransX from the right edge, mark a start and an end time within duration. onLayout
 * sizes the content span between the handles and rebuilds every rect. onTouchEvent moves the
 * grabbed handle and calls updateClipRects before invalidating. onDraw only paints rects that were
 * already computed. Pixel offsets map to time linearly through positionToTime and offsetToTime,
 * and setClipDuration runs that mapping backwards. A ClipListener hears the selected side, the
 * start and end times while dragging, and the final pair on release.
 */
package com.cydelor.fx.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.cydelor.fx.R
import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class VideoClipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {

    /**
     * Values stored in selectedSide, where -1 means no handle is held; the hint code compares
     * against the literal 0 instead of this constant.
     */
    private val LEFT_SELECTED = 0
    private val RIGHT_SELECTED = 1

    private val whitePaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FFFFFF")
        style = Paint.Style.FILL
    }}
    /**
     * Shades the trimmed-away spans outside the handles.
     */
    private val maskPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#80000000")
        style = Paint.Style.FILL
    }}
    /**
     * Centered alignment lets onDraw pass the hint's centerX directly as the text x.
     */
    private val textPaint by lazy { TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = context.resources.getDimension(R.dimen.dp_10)
        color = Color.parseColor("#333333")
        textAlign = Paint.Align.CENTER
        style = Paint.Style.FILL
    } }

    /**
     * Painted with bounds set to the handle rects in onDraw; a null drawable just skips that
     * handle.
     */
    private val leftSelectorDrawable by lazy { ContextCompat.getDrawable(context, R.drawable.ic_clip_selector_left) }
    private val rightSelectorDrawable by lazy { ContextCompat.getDrawable(context, R.drawable.ic_clip_selector_right) }
    private val hintBackgroundDrawable by lazy { ContextCompat.getDrawable(context, R.drawable.shape_color_ffffff_cor_4) }

    /**
     * Reused rects are refilled by updateClipRects so onDraw allocates nothing; all stay empty
     * until the first layout.
     */
    private val leftHandleRect = Rect(0, 0, 0, 0)
    private val rightHandleRect = Rect(0, 0, 0, 0)
    private val topBorderRect = Rect(0, 0, 0, 0)
    private val bottomBorderRect = Rect(0, 0, 0, 0)
    private val leftMaskRect = Rect(0, 0, 0, 0)
    private val rightMaskRect = Rect(0, 0, 0, 0)
    private val hintRect = Rect(0, 0, 0, 0)
    /**
     * Thin vertical playhead bar, filled by updateProgressRect.
     */
    private val progressRect = RectF(0f, 0f, 0f, 0f)

    /**
     * Handle width in pixels; it also sets where the content span starts and ends.
     */
    private val handleWidth by lazy { context.resources.getDimensionPixelOffset(R.dimen.dp_18) }
    private val hintWidth by lazy { context.resources.getDimensionPixelOffset(R.dimen.dp_56) }
    private val hintHeight by lazy { context.resources.getDimensionPixelOffset(R.dimen.dp_20) }

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    /**
     * Pixel span between the two handles at rest, viewWidth minus both handle widths; both time
     * mappings divide by it.
     */
    private var contentWidth: Float = 0f
    /**
     * Same unit as the start and end times; the hint divides by 1000 and prints seconds.
     */
    var duration: Int = 0
    /**
     * Left handle offset from the left edge, kept at 0 or more by drags; rightTransX is the right
     * handle's offset from the right edge, kept at 0 or less, and a drag never lets their
     * magnitudes sum past contentWidth.
     */
    private var leftTransX: Int = 0
    private var rightTransX: Int = 0

    // [0, 100]
    var progress: Float = 0f
        set(value) {
        // Equal values skip the rect update and the redraw.
        if (field != value) {
            field = value
            updateProgressRect(value)
            invalidate()
        }
    }

    /**
     * Last touch x; it is moved forward on every move so each event applies only the delta since
     * the previous one.
     */
    private var downX = 0f
    private var selectedSide = -1
    private var listener: ClipListener? = null

    interface ClipListener {
        fun onSelect(side: Int)
        fun onDragEnd(position: Float, offset: Float)
        fun onDragging(position: Float, offset: Float)
    }

    /**
     * Maps the right offset to the end time: with contentWidth 300, duration 30000 and offset -60,
     * (300 - 60) / 300 * 30000 = 24000.
     */
    private fun offsetToTime(offset: Float): Float {
        return (contentWidth - abs(offset)) / contentWidth * duration
    }

    /**
     * Maps the left offset to the start time: offset 30 with the same sizes gives 30 / 300 * 30000
     * = 3000.
     */
    private fun positionToTime(offset: Float): Float {
        return offset / contentWidth * duration
    }

    private fun updateProgressRect(progress: Float) {
        progressRect.apply {
            // The bar starts after the left handle: progress 50, contentWidth 300 and handleWidth
            // 18 give 50 / 100 * 300 + 18 = 168.
            left = progress / 100f * contentWidth + handleWidth
            right = left + resources.getDimension(R.dimen.dp_2)
            // The bar spans the bottom dp_64 of the view.
            top = viewHeight - resources.getDimension(R.dimen.dp_64)
            bottom = viewHeight.toFloat()
        }
    }

    private fun updateClipRects() {
        // Both handles share the same vertical span, from dp_57 to dp_8 above the bottom.
        leftHandleRect.run {
            left = leftTransX
            right = left + handleWidth
            top = viewHeight - resources.getDimensionPixelOffset(R.dimen.dp_57)
            bottom = viewHeight - resources.getDimensionPixelOffset(R.dimen.dp_8)
        }
        rightHandleRect.run {
            // With rightTransX 0 the right handle sits flush with the right edge; negative offsets
            // pull it left.
            left = viewWidth - handleWidth + rightTransX
            right = left + handleWidth
            top = viewHeight - resources.getDimensionPixelOffset(R.dimen.dp_57)
            bottom = viewHeight - resources.getDimensionPixelOffset(R.dimen.dp_8)
        }
        // Top and bottom borders are dp_2 strips joining the inner edges of the two handles.
        topBorderRect.run {
            left = leftHandleRect.right
            right = rightHandleRect.left
            top = leftHandleRect.top
            bottom = top + resources.getDimensionPixelOffset(R.dimen.dp_2)
        }
        bottomBorderRect.run {
            left = leftHandleRect.right
            right = rightHandleRect.left
            top = leftHandleRect.bottom - resources.getDimensionPixelOffset(R.dimen.dp_2)
            bottom = leftHandleRect.bottom
        }
        // Its width equals leftTransX; the left handle, drawn later, covers its right end.
        leftMaskRect.run {
            left = handleWidth
            right = leftHandleRect.right
            top = topBorderRect.top
            bottom = bottomBorderRect.bottom
        }
        // Its width equals the magnitude of rightTransX, ending where the content span ends.
        rightMaskRect.run {
            left = rightHandleRect.left
            right = viewWidth - handleWidth
            top = topBorderRect.top
            bottom = bottomBorderRect.bottom
        }
        hintRect.apply {
            // The hint box is laid out only while a handle is held; ACTION_DOWN does not call this
            // method, so the box first appears after an accepted move.
            if (selectedSide == -1) {
                setEmpty()
            } else {
                val relateView = if (selectedSide == 0) leftHandleRect else rightHandleRect
                // The box sits above the held handle, shifted dp_19 left of it with its bottom
                // dp_11 above the handle's top.
                left = relateView.left - resources.getDimensionPixelOffset(R.dimen.dp_19)
                bottom = relateView.top - resources.getDimensionPixelOffset(R.dimen.dp_11)
                right = left + hintWidth
                top = bottom - hintHeight
            }
        }
    }

    fun setClipListener(listener: ClipListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.apply {
            // Masks go first so handles and borders paint over them, and the hint is drawn last on
            // top.
            drawRect(leftMaskRect, maskPaint)
            drawRect(rightMaskRect, maskPaint)
            // The playhead is hidden while a handle is held.
            if (selectedSide == -1) {
                drawRect(progressRect, whitePaint)
            }
            rightSelectorDrawable?.apply {
                bounds = rightHandleRect
                draw(canvas)
            }
            leftSelectorDrawable?.apply {
                bounds = leftHandleRect
                draw(canvas)
            }
            drawRect(topBorderRect, whitePaint)
            drawRect(bottomBorderRect, whitePaint)
            // 绘制提示位置
            if (selectedSide != -1 && !hintRect.isEmpty) {
                hintBackgroundDrawable?.apply {
                    bounds = hintRect
                    draw(canvas)
                }
                // Shows the held handle's time in seconds with one decimal: 3000 prints as 3.0s.
                val hintText = if (selectedSide == 0) {
                    String.format("%.1fs", positionToTime(leftTransX.toFloat()) / 1000)
                } else {
                    String.format("%.1fs", offsetToTime(rightTransX.toFloat()) / 1000)
                }
                val fontMetrics = textPaint.fontMetrics
                // Puts the baseline where the glyph box is centered on hintRect's vertical center.
                val y = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + hintRect.centerY()
                drawText(hintText, hintRect.centerX().toFloat(), y, textPaint)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = width
        viewHeight = height
        // Example: width 336 with handleWidth 18 gives 300.
        contentWidth = (viewWidth - handleWidth * 2).toFloat()
        Log.d("VideoClipView", "view width: $viewWidth, height: $viewHeight, content width: $contentWidth")
        // Rects and playhead depend on the new size, so both are rebuilt on every layout.
        updateClipRects()
        updateProgressRect(progress)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // If both handles contain the point, the right check runs second and wins;
                // touching neither leaves selectedSide at -1, which onSelect still receives.
                if (leftHandleRect.contains(event.x.toInt(), event.y.toInt())) {
                    selectedSide = LEFT_SELECTED
                    Log.d("VideoClipView", "SELECT_LEFT")
                }
                if (rightHandleRect.contains(event.x.toInt(), event.y.toInt())) {
                    Log.d("VideoClipView", "SELECT_RIGHT")
                    selectedSide = RIGHT_SELECTED
                }
                downX = event.x
                listener?.onSelect(selectedSide)
            }
            MotionEvent.ACTION_MOVE -> {
                var update = false
                if (selectedSide == LEFT_SELECTED) {
                    val newLeftTransX = leftTransX + (event.x - downX).toInt()
                    val endTime = offsetToTime(rightTransX.toFloat())
                    val startTime = positionToTime(newLeftTransX.toFloat())
                    // A move is kept only if the left handle stays at or right of 0, the handles
                    // do not overlap, and at least 1000 remains between start and end; a failing
                    // move is dropped, not clamped.
                    if (newLeftTransX >= 0
                        && abs(newLeftTransX) + abs(rightTransX) <= contentWidth
                        && endTime - startTime >= 1000
                    ) {
                        leftTransX = newLeftTransX
                        update = true
                    }
                } else if (selectedSide == RIGHT_SELECTED) {
                    val newRightTransX = rightTransX + (event.x - downX).toInt()
                    val endTime = offsetToTime(newRightTransX.toFloat())
                    val startTime = positionToTime(leftTransX.toFloat())
                    // Mirror of the left case, with the right offset bounded above by 0.
                    if (newRightTransX <= 0
                        && abs(newRightTransX) + abs(leftTransX) <= contentWidth
                        && endTime - startTime >= 1000
                    ) {
                        rightTransX = newRightTransX
                        update = true
                    }
                }

                Log.d("VideoClipView", "current selected: $selectedSide")
                Log.d("VideoClipView", "mLeftTransX: $leftTransX, mRightTransX: $rightTransX")
                Log.d("VideoClipView", "current X: ${event.x}, downX: $downX")

                if (update) {
                    updateClipRects()
                    invalidate()
                }
                // downX advances even after a rejected move, so that finger travel is never
                // applied later.
                downX = event.x
                if (selectedSide != -1) {
                    // Reports the current start and end time on every move while a handle is held,
                    // even when the move was rejected.
                    listener?.onDragging(positionToTime(leftTransX.toFloat()), offsetToTime(rightTransX.toFloat()))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (selectedSide != -1) {
                    listener?.onDragEnd(positionToTime(leftTransX.toFloat()), offsetToTime(rightTransX.toFloat()))
                }
                // Clearing the selection makes the playhead show again on the next draw.
                hintRect.setEmpty()
                selectedSide = -1
                downX = 0f
                invalidate()
            }
            else -> {}
        }
        // Consumes every event, so the view keeps getting the gesture after ACTION_DOWN, even one
        // outside both handles.
        return true
    }

    /**
     * Inverse of the time mappings: with duration 30000 and contentWidth 300, start 3000 and end
     * 24000 give leftTransX 30 and rightTransX -60; duration and the layout width must already be
     * set.
     */
    fun setClipDuration(startTime: Float, endTime: Float) {
        leftTransX = (startTime * contentWidth / duration).toInt()
        rightTransX = -((contentWidth * ((duration - endTime) / duration)).toInt())
        updateClipRects()
        invalidate()
    }

}
