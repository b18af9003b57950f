/*
 * Provides a stateless IMultiExpComponent with a no-argument constructor, so an instance can be
 * created wherever that interface is expected.
 */
package com.calnonex.component.base.empty_component

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.component.multiexp.IMultiExpComponent

class EmptyMultiExpComponent : IMultiExpComponent {
    override fun releaseMultiExp() {
        TODO("Not yet implemented")
    }

    override fun prepareMultiExp() {
        TODO("Not yet implemented")
    }

    override fun showMultiExp(onePixelLayout: ViewGroup, show: Boolean, clearBitmap: Bitmap?) {
        TODO("Not yet implemented")
    }

    override fun applyMultiExp(
        filter: Filter,
        sourceBitmap: Bitmap,
        intensity: Float,
        pair1: Pair<String, Any?>?,
        pair2: Pair<String, Any?>?,
        finishBlock: (Bitmap?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun onPause() {
        TODO("Not yet implemented")
    }
}
