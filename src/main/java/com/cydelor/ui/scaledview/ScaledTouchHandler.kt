/*
 * Drags a view by its translation with one finger and scales it evenly with two, using the touch
 * listener it installs on the target when it is built. Each event first goes to the optional outer
 * listener and then updates the gesture state. That state is the last raw finger position for
 * dragging, and the starting finger distance and scale for pinching.
 */
package com.cydelor.ui.scaledview

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot

/**
 * Lets the user move the target view with one finger and scale it with two. Every event is first
 * handed to the listener set with setOnTouchListener, then used for the gesture.
 */
@SuppressLint("ClickableViewAccessibility")
class ScaledTouchHandler(private val target: View?) {
    private var listener: View.OnTouchListener? = null
    private var lastX = 0f
    private var lastY = 0f
    private var startDistance = 0f
    private var startScale = 1f

    var minScale = 0.5f
    var maxScale = 4f

    init {
        target?.setOnTouchListener { v, event -> onTouch(v, event) }
    }

    fun setOnTouchListener(listener: View.OnTouchListener?) {
        this.listener = listener
    }

    private fun onTouch(v: View, event: MotionEvent): Boolean {
        listener?.onTouch(v, event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                startDistance = distance(event)
                startScale = v.scaleX
            }
            // Scale follows the ratio of finger distances. Starting at scale 1 with fingers 200 px
            // apart, 300 px gives 1.5, while 1000 px gives 5, which is clamped to maxScale 4.
            MotionEvent.ACTION_MOVE -> if (event.pointerCount >= 2 && startDistance > 0f) {
                val scale = (startScale * distance(event) / startDistance).coerceIn(minScale, maxScale)
                v.scaleX = scale
                v.scaleY = scale
            } else if (event.pointerCount == 1) {
                v.translationX += event.rawX - lastX
                v.translationY += event.rawY - lastY
                lastX = event.rawX
                lastY = event.rawY
            }
            // Clearing startDistance stops the pinch until a new second finger lands. lastX and
            // lastY move to the staying finger's screen position (its local offset from the first
            // pointer, times the scale), so the next drag step does not jump.
            MotionEvent.ACTION_POINTER_UP -> {
                startDistance = 0f
                val remaining = if (event.actionIndex == 0) 1 else 0
                lastX = event.rawX + (event.getX(remaining) - event.getX(0)) * v.scaleX
                lastY = event.rawY + (event.getY(remaining) - event.getY(0)) * v.scaleY
            }
        }
        // Returning true keeps the whole gesture coming to this view, whatever the outer listener
        // returns.
        return true
    }

    private fun distance(event: MotionEvent): Float =
        hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))
}
