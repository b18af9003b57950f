/*
 * Provides a stateless BlurProcessor with a no-argument constructor, so an instance can be created
 * wherever that interface is required.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.component.blur.BlurProcessor
import com.calnonex.component.base.component.static_edit.icellview.IAction

class EmptyBlurComponent : BlurProcessor {

    override fun processBlur(
        context: Context,
        action: IAction,
        maskBitmap: Bitmap,
        sourceBitmap: Bitmap,
        finishBlock: (Bitmap) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun processBokeh(
        context: Context,
        bokenType: FaceSegmentView.BokehType,
        maskBitmap: Bitmap,
        sourceBitmap: Bitmap,
        operate: Int,
        finishBlock: (Bitmap) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun cancel() {
        TODO("Not yet implemented")
    }
}
