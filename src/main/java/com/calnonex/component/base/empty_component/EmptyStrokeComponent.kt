/*
 * Implements StrokeComponent as a class with no fields or constructor parameters, so instances are
 * interchangeable and neither the mask bitmap nor the edit parameters passed in are kept between
 * calls.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.edit.param.StrokeEditParam
import com.calnonex.component.base.component.stroke.StrokeComponent

class EmptyStrokeComponent : StrokeComponent {
    override fun applyEditParam(
        strokeEditParam: StrokeEditParam, finishBlock: (Bitmap?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun createStrokeBitmap(
        maskBitmap: Bitmap,
        context: Context,
        rootPath: String,
        outlinePath: String?,
        finishBlock: ((Bitmap?) -> Unit)?
    ) {
        TODO("Not yet implemented")
    }
}
