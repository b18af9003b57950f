/*
 * Implements ISplitColorsComponent as a class with no fields and no constructor parameters, so
 * every instance is interchangeable and none keeps a bitmap, view layout or filter state from one
 * call to the next.
 */
package com.calnonex.component.base.empty_component

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.component.splitcolors.ISplitColorsComponent

class EmptySplitColorsComponent : ISplitColorsComponent {
    override fun destroy() {
        TODO("Not yet implemented")
    }

    override fun cancel() {
        TODO("Not yet implemented")
    }

    override fun applyToView(onePixelLayout: ViewGroup, enabled: Boolean, bitmap: Bitmap?) {
        TODO("Not yet implemented")
    }

    override fun onPause() {
        TODO("Not yet implemented")
    }

    override fun applyFilter(
        filter: Filter,
        sourceBitmap: Bitmap,
        intensity: Float,
        effectParam: MutableList<Pair<String, Any?>>,
        resolution: Pair<String, Any?>?,
        finishBlock: (Bitmap) -> Unit
    ) {
        TODO("Not yet implemented")
    }

}
