package com.calnonex.component.base.component.filter

import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.BaseComponent
import com.calnonex.component.base.ComponentBase
import com.calnonex.component.base.FilterCallback
import com.cydelor.mediabridgelib.bean.Filter

/**
 * Applies a filter to a bitmap in the render view of the one-pixel layout. The render component
 * and the empty fallback take different calls; the ones a side has not got do nothing there.
 */
interface IFilterComponent : BaseComponent {
    fun onPause()

    fun setConfig(config: FilterCallback?) {}
    fun setCallback(callback: ComponentBase?) {}
    fun init(onePixelLayout: ViewGroup, needDecrypt: Boolean) {}
    fun handleFilterWithoutUI(
        needRotate: Boolean,
        filter: Filter,
        sourceBitmap: Bitmap,
        beauty: Float,
        finishBlock: ((Bitmap?) -> Unit)
    ) {}
    fun filterBitmaps(bitmapList: List<Bitmap>, resList: Any?, beauty: Float) {}
    fun reset() {}
    fun destroyRender() {}
    fun destroy() {}

    fun setFilterCallback(callback: FilterCallback?) {}
    fun setListener(fragment: ComponentBase?) {}
    fun applyFilter(
        isGamma: Boolean,
        filter: Filter,
        sourceBitmap: Bitmap,
        filterDefaultIntensity: Float,
        finishBlock: (Bitmap) -> Unit
    ) {}
    fun blendBitmaps(bitmapList: MutableList<Bitmap>, blendMap: Any?, fuBlendFactor: Float) {}
    fun prepareFilter() {}
    fun resetFilter() {}
    fun releaseFilter() {}
    fun showFilterLayout(onePixelLayout: ViewGroup, show: Boolean) {}
}
