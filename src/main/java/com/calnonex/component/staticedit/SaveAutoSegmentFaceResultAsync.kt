/*
 * Saves a face segmentation mask to a file and stores the resulting path on the cell. It then
 * passes the bitmaps and paths to the editor's face-result handler on the main thread.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.saveAutoSegmentFaceResultAsync(
    cellView: IStaticCellView,
    cutoutEditInterface: CutoutEditInterface,
    maskBitmap: Bitmap,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    finishBlock: () -> Unit
) {
    // The deferred is awaited at once, so the save finishes before anything below runs. A null
    // path becomes an empty string.
    val maskPath = async { saveMaskBitmap(cutoutEditInterface, maskBitmap) }.await() ?: ""
    cellView.maskImgPath = maskPath
    val p2Path = cellView.staticElement.localImageSrcPath ?: ""
    withContext(Dispatchers.Main){
        cutoutEditInterface.saveAutoSegmentFaceResult(
            cellView = cellView,
            segmentBitmap = segmentBitmap,
            sourceBitmap = sourceBitmap,
            maskPath = maskPath,
            p2_1Path = p2Path,
            finishBlock = finishBlock
        )
    }
}
