/*
 * Hands a finished auto-segmentation result to the cutout editor for one cell: it applies the
 * bitmaps and paths to the cell's layer, records the mask in the parameter center, then signals
 * completion.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.IStaticCellView

internal fun finishAutoSegmentResult(
    cutoutEditInterface: CutoutEditInterface,
    cellView: IStaticCellView,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    maskPath: String,
    orgMaskPath: String,
    p2Path: String,
    maskBitmap: Bitmap,
    kSizeLevel: KSizeLevel,
    finishBlock: (() -> Unit)?
) {
    cutoutEditInterface.applySegmentBitmap(
        cellView.layerId,
        segmentBitmap,
        sourceBitmap,
        "",
        "",
        p2Path,
        maskPath,
        maskBitmap,
        kSizeLevel
    )
    cutoutEditInterface.paramCenter.updateMaskBitmap(cellView.layerId, maskBitmap, maskPath)
    // Runs last, so a callback sees both updates already applied; a null block is skipped.
    finishBlock?.invoke()
}
