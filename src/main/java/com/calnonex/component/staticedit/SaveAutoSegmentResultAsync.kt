/*
 * Starts saving the mask and the original mask together and records the mask path on the cell. It
 * then completes the result on the main thread through finishAutoSegmentResult.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.saveAutoSegmentResultAsync(
    cellView: IStaticCellView,
    cutoutEditInterface: CutoutEditInterface,
    maskBitmap: Bitmap,
    orgMaskBitmap: Bitmap,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    kSizeLevel: KSizeLevel,
    finishBlock: (() -> Unit)?
) {
    // Both deferreds are created before either is awaited, so the two saves can overlap on the
    // scope's dispatcher instead of running one after the other.
    val maskDeferred = async { saveMaskBitmap(cutoutEditInterface, maskBitmap) }
    val orgMaskDeferred = async { saveOrgMaskBitmap(cutoutEditInterface, orgMaskBitmap) }
    // A save that returns null yields an empty path rather than an error.
    val maskPath = maskDeferred.await() ?: ""
    val orgMaskPath = orgMaskDeferred.await() ?: ""
    cellView.maskImgPath = maskPath
    val p2Path = cellView.staticElement.localImageSrcPath ?: ""
    // The editor updates and the callback run on the main thread.
    withContext(Dispatchers.Main) {
        finishAutoSegmentResult(
            cutoutEditInterface = cutoutEditInterface,
            cellView = cellView,
            segmentBitmap = segmentBitmap,
            sourceBitmap = sourceBitmap,
            maskPath = maskPath,
            orgMaskPath = orgMaskPath,
            p2Path = p2Path,
            maskBitmap = maskBitmap,
            kSizeLevel = kSizeLevel,
            finishBlock = finishBlock
        )
    }
}
