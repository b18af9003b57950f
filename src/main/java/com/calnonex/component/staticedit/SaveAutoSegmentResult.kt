/*
 * Saves a segmentation mask on the IO dispatcher, then applies the result to the cell's layer and
 * mask parameters and calls the optional completion block.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.saveAutoSegmentResult(
    cellView: IStaticCellView,
    cutoutEditInterface: CutoutEditInterface,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    maskBitmap: Bitmap,
    kSizeLevel: KSizeLevel,
    finishBlock: (() -> Unit)?
) {
    // This is awaited immediately, so only the file write leaves the caller's context. The apply
    // and update calls below resume on the caller's dispatcher, and a null path becomes an empty
    // string.
    val maskPath = async(Dispatchers.IO) {
        saveMaskBitmap(cutoutEditInterface, maskBitmap)
    }.await() ?: ""
    cellView.maskImgPath = maskPath
    val p2Path = cellView.staticElement.localImageSrcPath ?: ""

    // The mask path serves as both mask and original mask path here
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
    finishBlock?.invoke()
}
