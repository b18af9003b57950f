/*
 * Carries an input bitmap, mask, context and optional path, plus mutable bokeh settings; layerId
 * is accepted but not stored.
 */
package com.calnonex.component.base.component.edit.param

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView

class BokehEditParam(val inputBitmap: Bitmap,
                      val context: Context,
                      val maskBitmap:Bitmap,
                      val path: String?,
                      layerId: String) {

    var bokehType = FaceSegmentView.BokehType.DISK

    /**
     * level starts at 0 and has no range check in this class.
     */
    var level = 0
}
