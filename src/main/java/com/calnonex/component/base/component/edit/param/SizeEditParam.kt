/*
 * Input bitmap and context with two mutable size settings; path and layerId are not stored.
 */
package com.calnonex.component.base.component.edit.param

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.ComponentConstants
import com.calnonex.component.base.component.segment.KSizeLevel

class SizeEditParam(val inputBitmap: Bitmap,
                    val context: Context,
                    path: String?,
                    layerId: String
) {
    /**
     * These start at DEFAULT_SIZE and KSizeLevel.NONE.
     */
    var level = ComponentConstants.DEFAULT_SIZE
    var sizeLevel = KSizeLevel.NONE
}
