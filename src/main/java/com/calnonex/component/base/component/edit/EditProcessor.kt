/*
 * Abstract base for editing operations. Each operation takes its own parameter object and reports
 * through a callback instead of returning. The callback shapes differ by operation: layer yields a
 * SegmentResult, while stroke, overlay, color matrix and split color yield a bitmap plus a String.
 * Text yields two bitmaps, and size yields three bitmaps plus a CloudResult.
 */
package com.calnonex.component.base.component.edit

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.lanrovo.videosegment.video.codec.SegmentResult
import com.calnonex.component.base.component.edit.param.BokehEditParam
import com.calnonex.component.base.component.edit.param.ColorMatrixEditParam
import com.calnonex.component.base.component.edit.param.LayerEditParam2
import com.calnonex.component.base.component.edit.param.SizeEditParam
import com.calnonex.component.base.component.edit.param.StrokeEditParam
import com.calnonex.component.base.component.edit.param.TextEditParam
import com.calnonex.component.base.component.edit.param.ViewEditParam

abstract class EditProcessor {

    abstract fun processLayer(editParam: LayerEditParam2, callback: (SegmentResult) -> Unit)
    abstract fun processStroke(editParam: StrokeEditParam, callback: (Bitmap?, String) -> Unit)
    abstract fun processText(editParam: TextEditParam, callback: (Bitmap?, Bitmap?) -> Unit)
    abstract fun processViewOverlay(editParam: ViewEditParam, callback: (Bitmap?, String) -> Unit)
    /**
     * The callback bitmap here is non-null, unlike the stroke and overlay callbacks, so an
     * implementation must always pass one.
     */
    abstract fun processColorMatrix(editParam: ColorMatrixEditParam, callback: (Bitmap, String) -> Unit)
    abstract fun processSize(editParam: SizeEditParam, callback: (Bitmap?, Bitmap?, Bitmap?, CloudResult) -> Unit)
    /**
     * Split color takes BokehEditParam rather than SplitColorEditParam, so it receives that
     * class's bitmap, mask, path, type and level.
     */
    abstract fun processSplitColor(editParam: BokehEditParam, callback: (Bitmap, String) -> Unit)
}
