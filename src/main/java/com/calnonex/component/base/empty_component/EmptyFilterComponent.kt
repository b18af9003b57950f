/*
 * Provides a stateless IFilterComponent with a no-argument constructor, so an instance can be
 * handed to any code that asks for that interface.
 */
package com.calnonex.component.base.empty_component

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.ComponentBase
import com.calnonex.component.base.FilterCallback
import com.calnonex.component.base.component.filter.IFilterComponent

class EmptyFilterComponent : IFilterComponent {

    override fun setFilterCallback(callback: FilterCallback?) {
        TODO("Not yet implemented")
    }

    override fun applyFilter(
        isGamma: Boolean,
        filter: Filter,
        sourceBitmap: Bitmap,
        filterDefaultIntensity: Float,
        finishBlock: (Bitmap) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun releaseFilter() {
        TODO("Not yet implemented")
    }

    override fun prepareFilter() {
        TODO("Not yet implemented")
    }

    override fun resetFilter() {
        TODO("Not yet implemented")
    }

    override fun showFilterLayout(onePixelLayout: ViewGroup, show: Boolean) {
        TODO("Not yet implemented")
    }

    override fun onPause() {
        TODO("Not yet implemented")
    }

    override fun blendBitmaps(
        bitmapList: MutableList<Bitmap>,
        blendMap: Any?,
        fuBlendFactor: Float
    ) {
        TODO("Not yet implemented")
    }

    override fun setListener(fragment: ComponentBase?) {
        TODO("Not yet implemented")
    }
}
