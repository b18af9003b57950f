/*
 * Changes the AppBarLayout's first child between scroll-only and scroll-with-snap flags on every
 * nested pre-scroll, based on how far the bar is collapsed. A touch-down records the full scroll
 * range and 55% of it. onNestedPreScroll compares the bar's y offset with those values before the
 * stock behavior consumes the scroll. Snapping is on only past the 55% mark, and off when collapse
 * is complete while scrolling down.
 */
package com.cydelor.justshot.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout

class AppBarBehavior(context: Context?, attrs: AttributeSet?) :
    AppBarLayout.Behavior(context, attrs) {

    /**
     * Both stay 0 until an ACTION_DOWN sees a nonzero totalScrollRange, and are then fixed. For
     * example, a range of 400 gives max 220 and total 400, and later range changes are ignored.
     */
    private var max = 0f
    private var total = 0f

    private fun setScrollFlag(appbarLayout: AppBarLayout, isScroll: Boolean) {
        val appbarChild = appbarLayout.getChildAt(0)
        val appbarParam = appbarChild.layoutParams as AppBarLayout.LayoutParams
        if (isScroll) {
            appbarParam.scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        } else {
            appbarParam.scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
        }
    }

    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        ev: MotionEvent
    ): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (max == 0f) {
                max = child.totalScrollRange * 0.55f
            }

            if (total == 0f) {
                total = child.totalScrollRange.toFloat()
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        if (dy < 0) {
            // With max 220 and total 400, y of -300 turns snap on, while y of -100 or exactly -400
            // turns it off.
            if (child.y == -total || child.y >= -max) {
                setScrollFlag(child, false)
            } else {
                setScrollFlag(child, true)
            }
        } else {
            if (child.y == 0f || child.y >= -max) {
                setScrollFlag(child, false)
            } else {
                setScrollFlag(child, true)
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }
}
