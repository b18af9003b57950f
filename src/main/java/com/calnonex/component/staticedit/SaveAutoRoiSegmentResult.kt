/*
 * Suspending helper that reads the cell's local image path, using an empty string when it is null,
 * and then calls applyRoiSegment on the main dispatcher.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

import com.calnonex.component.base.component.static_edit.IStaticCellView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CutoutEditInterface.saveAutoROISegmentResultAsync(
    cellView: IStaticCellView,
    segmentBitmap: Bitmap,
    roiSourceBitmap: Bitmap,
    finishBlock: (() -> Unit)?
) {
    val imageSourceFile: String = cellView.staticElement.localImageSrcPath ?: ""
    withContext(Dispatchers.Main) {
        applyRoiSegment(
            cellView.layerId,
            segmentBitmap,
            roiSourceBitmap,
            imageSourceFile
        )
        // Runs on the main thread after applyRoiSegment returns, and the caller resumes only after
        // both have finished.
        finishBlock?.invoke()
    }
}
