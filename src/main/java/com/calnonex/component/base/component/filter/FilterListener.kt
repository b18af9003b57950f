package com.calnonex.component.base.component.filter

import android.graphics.Bitmap
import com.calnonex.component.base.ComponentBase

/** Steps of a filter component's work, ending with the filtered bitmaps. */
interface FilterListener : ComponentBase {
    fun conditionReady()

    fun startHandleEffect()

    fun finishHandleEffect()

    fun onHandleDone()

    fun onBitmapsReady(list: List<Bitmap>)
}
