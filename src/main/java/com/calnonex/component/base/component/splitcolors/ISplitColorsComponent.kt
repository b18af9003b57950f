/*
 * Declares a split-colors filter component whose two filter-applying methods forward to each other
 * by default. A call under either name therefore reaches whichever one an implementation
 * overrides, and the filtered Bitmap comes back through the callback.
 */
package com.calnonex.component.base.component.splitcolors

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.FilterComponentBase

interface ISplitColorsComponent : FilterComponentBase {

    fun applyToView(view: ViewGroup, isBlend: Boolean, bitmap: Bitmap?)

    fun applyFilter(
        filter: Filter,
        bitmap: Bitmap,
        progress: Float,
        blendMap: MutableList<Pair<String, Any?>>,
        valuesMap: Pair<String, Any?>?,
        callback: (Bitmap) -> Unit
    ) {
        handleSplitColorsWithoutUI(filter, bitmap, progress, blendMap, valuesMap, callback)
    }

    /** The render component's form of applyFilter; an implementation overrides one of the two. */
    fun handleSplitColorsWithoutUI(
        filter: Filter,
        sourceBitmap: Bitmap,
        intensity: Float,
        effectParam: List<Pair<String, Any?>>,
        pair: Pair<String, Any?>?,
        finishBlock: (Bitmap) -> Unit
    ) {
        // Makes a fresh mutable copy of effectParam because applyFilter takes a MutableList, so
        // the caller's list is not handed on.
        applyFilter(filter, sourceBitmap, intensity, effectParam.toMutableList(), pair, finishBlock)
    }

    /**
     * By default, teardown just forwards to destroy.
     */
    fun onDestroy() {
        destroy()
    }

    fun clearListener() {}
}
