/*
 * Callback-based contract for blurring or bokeh-processing an input bitmap together with a mask
 * bitmap. Results come back through the callback rather than as a return value, and cancel is a
 * separate call.
 */
package com.calnonex.component.base.component.blur

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.BaseComponent
import com.calnonex.component.base.component.static_edit.icellview.IAction

interface BlurProcessor: BaseComponent {

    fun processBlur(
        context: Context,
        blurAction: IAction,
        inputBitmap: Bitmap,
        maskBitmap: Bitmap,
        callback: (Bitmap) -> Unit
    )

    /**
     * Unlike processBlur, which takes an IAction, this variant takes a BokehType and an integer
     * level.
     */
    fun processBokeh(
        context: Context,
        bokehType: FaceSegmentView.BokehType,
        inputBitmap: Bitmap,
        maskBitmap: Bitmap,
        level: Int,
        callback: (Bitmap) -> Unit
    )

    fun cancel()
}
