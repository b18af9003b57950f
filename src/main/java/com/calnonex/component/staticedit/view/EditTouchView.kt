/*
 * Lets touches on this overlay move, scale and turn a group of layer views directly through their
 * translation, scale and rotation. It also keeps a running total (moveX, moveY, scale, rotate) of
 * the same changes. currentRect applies those totals to layerRect, and each move event passes the
 * result to any rect callback. setLayerRect zeroes the totals, setEditLayers and saveAdjust
 * snapshot both the views and the totals, and resetAdjust writes that snapshot back. After release
 * the overlay ignores touches until setEditLayers gives it layers again.
 */
package com.calnonex.component.staticedit.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Transparent overlay above the template: one finger moves the layers being edited, two fingers
 * scale and turn them about their pivot. After each move the selected layer's new frame is
 * reported. saveAdjust keeps the current placement, resetAdjust goes back to it.
 */
class EditTouchView(context: Context) : View(context) {
    /**
     * Snapshot of one view's transform, written back by resetAdjust and compared by
     * isAdjustChanged.
     */
    private class Placement(val tx: Float, val ty: Float, val sx: Float, val sy: Float, val rotation: Float)

    private var layerId: String = ""
    private var editLayers: List<View> = emptyList()
    private var isFloat = false
    private val saved = HashMap<View, Placement>()
    /**
     * Frame of the selected layer before any gesture; currentRect maps it through the running
     * totals.
     */
    private val layerRect = Rect()
    private var rectCallback: ((Rect) -> Unit)? = null

    /**
     * Running totals since setLayerRect: translation in pixels, scale factor and rotation in
     * degrees.
     */
    private var moveX = 0f
    private var moveY = 0f
    private var scale = 1f
    private var rotate = 0f
    private var savedMoveX = 0f
    private var savedMoveY = 0f
    private var savedScale = 1f
    private var savedRotate = 0f

    private var lastX = 0f
    private var lastY = 0f
    private var lastDistance = 0f
    private var lastAngle = 0f

    /** The layers that one touch moves together; their placement now is what resetAdjust goes back to. */
    fun setEditLayers(layerId: String, layers: List<IStaticCellView>, isFloat: Boolean) {
        this.layerId = layerId
        this.isFloat = isFloat
        // Only entries that are Views are kept; any others are dropped and never moved.
        editLayers = layers.filterIsInstance<View>()
        saveAdjust()
    }

    fun setLayerRect(rect: Rect) {
        layerRect.set(rect)
        // A new frame starts from identity, so both the running and the saved totals are zeroed;
        // the views' saved snapshot is left as it is.
        moveX = 0f
        moveY = 0f
        scale = 1f
        rotate = 0f
        savedMoveX = 0f
        savedMoveY = 0f
        savedScale = 1f
        savedRotate = 0f
    }

    fun setRectCallback(callback: (Rect) -> Unit) {
        rectCallback = callback
    }

    /** The edit layers scale and turn about the centre of view. */
    fun resetPivot(view: View) {
        val cx = view.left + view.width / 2f
        val cy = view.top + view.height / 2f
        editLayers.forEach {
            // Pivots are in each layer's own coordinates, so the shared centre is offset by the
            // layer's position: a centre at (300, 400) and a layer at left 100, top 50 give pivot
            // (200, 350).
            it.pivotX = cx - it.left
            it.pivotY = cy - it.top
        }
    }

    fun saveAdjust() {
        saved.clear()
        editLayers.forEach { saved[it] = Placement(it.translationX, it.translationY, it.scaleX, it.scaleY, it.rotation) }
        savedMoveX = moveX
        savedMoveY = moveY
        savedScale = scale
        savedRotate = rotate
    }

    fun resetAdjust() {
        saved.forEach { (view, p) ->
            view.translationX = p.tx
            view.translationY = p.ty
            view.scaleX = p.sx
            view.scaleY = p.sy
            view.rotation = p.rotation
        }
        moveX = savedMoveX
        moveY = savedMoveY
        scale = savedScale
        rotate = savedRotate
    }

    /**
     * Compares the views only, with exact float equality; with no snapshot the result is false.
     */
    fun isAdjustChanged(): Boolean = saved.any { (view, p) ->
        view.translationX != p.tx || view.translationY != p.ty || view.scaleX != p.sx ||
            view.scaleY != p.sy || view.rotation != p.rotation
    }

    /** The selected layer's frame after the moves so far (bounds of the turned frame). */
    fun currentRect(): Rect {
        val r = RectF(layerRect)
        Matrix().apply {
            // Scale and turn about the frame's centre, then move. mapRect returns the bounds of
            // the turned box: a 100 x 50 frame at the origin turned 90 degrees gives left 25, top
            // -25, right 75, bottom 75.
            postScale(scale, scale, r.centerX(), r.centerY())
            postRotate(rotate, r.centerX(), r.centerY())
            postTranslate(moveX, moveY)
        }.mapRect(r)
        return Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no layers the event is not consumed and goes on to the views below.
        if (editLayers.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            // Pinch state is taken only when the second finger lands, from pointers 0 and 1.
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                lastDistance = distance(event)
                lastAngle = angle(event)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The finger that stays becomes the drag anchor, so the layers do not jump when a
                // pinch ends.
                val keep = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(keep)
                lastY = event.getY(keep)
            }
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount >= 2) {
                    val d = distance(event)
                    val a = angle(event)
                    // lastDistance is 0 before any pinch, so this guard also avoids a division by
                    // zero; that move only records distance and angle. Example: fingers going from
                    // 100 to 120 px apart and from 10 to 25 degrees scale by 1.2 and turn by 15.
                    if (lastDistance > 0f && d > 0f) {
                        val f = d / lastDistance
                        val turn = a - lastAngle
                        editLayers.forEach {
                            it.scaleX *= f
                            it.scaleY *= f
                            it.rotation += turn
                        }
                        scale *= f
                        rotate += turn
                    }
                    lastDistance = d
                    lastAngle = a
                } else {
                    val dx = event.x - lastX
                    val dy = event.y - lastY
                    editLayers.forEach {
                        it.translationX += dx
                        it.translationY += dy
                    }
                    moveX += dx
                    moveY += dy
                    lastX = event.x
                    lastY = event.y
                }
                rectCallback?.invoke(currentRect())
            }
        }
        return true
    }

    private fun distance(e: MotionEvent) = hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0))

    /**
     * Degrees of the line from pointer 0 to pointer 1, from atan2, so within -180 to 180.
     */
    private fun angle(e: MotionEvent) =
        Math.toDegrees(atan2((e.getY(1) - e.getY(0)).toDouble(), (e.getX(1) - e.getX(0)).toDouble())).toFloat()

    /**
     * With the layers dropped, onTouchEvent returns false from now on.
     */
    fun release() {
        editLayers = emptyList()
        saved.clear()
        rectCallback = null
    }
}
