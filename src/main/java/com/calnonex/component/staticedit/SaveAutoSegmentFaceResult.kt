/*
 * Stores a face segmentation for the cell's layer through setFaceSegment with the given mask and
 * p2_1 paths, then runs finishBlock, if present, on the caller's thread.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

import com.calnonex.component.base.component.static_edit.IStaticCellView

fun CutoutEditInterface.saveAutoSegmentFaceResult(
    cellView: IStaticCellView,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    maskPath: String,
    p2_1Path: String,
    finishBlock: (() -> Unit)?
) {
    setFaceSegment(cellView.layerId, segmentBitmap, sourceBitmap, maskPath, p2_1Path)
    finishBlock?.invoke()
}
