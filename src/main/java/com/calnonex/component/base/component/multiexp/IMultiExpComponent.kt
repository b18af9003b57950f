package com.calnonex.component.base.component.multiexp

import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.BaseComponent
import com.cydelor.mediabridgelib.bean.Filter

/**
 * Double exposure: blends a filter's pictures into a bitmap. The render component and the empty
 * fallback take different calls; the ones a side has not got do nothing there.
 */
interface IMultiExpComponent : BaseComponent {
    fun onPause()

    fun onResume() {}
    fun release() {}
    fun setConfig(onePixelLayout: ViewGroup, needDecrypt: Boolean, bmp: Bitmap?) {}
    fun processMultiExp(
        filter: Filter,
        sourceBitmap: Bitmap,
        intensity: Float,
        bodyTemplate: Pair<String, Any>?,
        headTemplate: Pair<String, Any>?,
        finishBlock: (bmp: Bitmap) -> Unit
    ) {}

    fun prepareMultiExp() {}
    fun releaseMultiExp() {}
    fun showMultiExp(onePixelLayout: ViewGroup, show: Boolean, clearBitmap: Bitmap?) {}
    fun applyMultiExp(
        filter: Filter,
        sourceBitmap: Bitmap,
        intensity: Float,
        pair1: Pair<String, Any?>?,
        pair2: Pair<String, Any?>?,
        finishBlock: (Bitmap?) -> Unit
    ) {}
}
