package com.calnonex.component.base.component.filter

import android.graphics.Bitmap
import com.calnonex.component.base.ComponentBase

/**
 * Steps of a filter component's work, ending with the filtered bitmaps: the component's callback,
 * whose results arrive as onBitmapsReady.
 */
abstract class FilterListener : ComponentBase, FilterComponentCallback {
    abstract fun onHandleDone()

    abstract fun onBitmapsReady(list: List<Bitmap>)

    override fun onFilterResult(bitmaps: List<Bitmap>) = onBitmapsReady(bitmaps)

    override fun release() {}
}
