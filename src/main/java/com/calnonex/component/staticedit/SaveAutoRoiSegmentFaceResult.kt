/*
 * Suspending helper that reads the cell's local image path, using an empty string when it is null,
 * and then calls setRoiFaceSegment on the main dispatcher.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

import com.calnonex.component.base.component.static_edit.IStaticCellView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CutoutEditInterface.saveAutoRoiSegmentFaceResultAsync(
    cellView: IStaticCellView,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    finishBlock: (() -> Unit)?
) {
    val imageSourceFile: String = cellView.staticElement.localImageSrcPath ?: ""
    withContext(Dispatchers.Main) {
        setRoiFaceSegment(
            cellView.layerId,
            segmentBitmap,
            sourceBitmap,
            imageSourceFile
        )
        // Runs on the main thread after setRoiFaceSegment returns, and the caller resumes only
        // after both have finished.
        finishBlock?.invoke()
    }
}
