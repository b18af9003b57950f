package com.calnonex.component.base.component.filter

import android.graphics.Bitmap

/** Events of the filter component: ready to render, start and end of work, results. */
interface FilterComponentCallback {
    /** The render view is set up; filtering may start. */
    fun conditionReady()

    fun startHandleEffect()

    fun finishHandleEffect()

    /** The filtered pictures, in the order they were given. */
    fun onFilterResult(bitmaps: List<Bitmap>)

    /** The component was destroyed. */
    fun release()
}
