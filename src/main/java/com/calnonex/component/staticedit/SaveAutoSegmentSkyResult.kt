/*
 * Saves a sky mask, records its path on the cell, then passes the mask path and bitmaps to the
 * editor on the main thread.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.saveAutoSegmentSkyResult(
    cutoutEditInterface: CutoutEditInterface,
    cellView: IStaticCellView,
    maskBitmap: Bitmap,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    finishBlock: (() -> Unit)?
) {
    // Awaited at once, so the saved path is known before anything uses it; a null result becomes
    // an empty path.
    val maskPath = async {
        cutoutEditInterface.saveMaskImage(maskBitmap)
    }.await() ?: ""
    cellView.maskImgPath = maskPath
    // A missing source path also becomes empty.
    val imgPath = cellView.staticElement.localImageSrcPath ?: ""
    // The result is applied to the cell on the main thread
    withContext(Dispatchers.Main) {
        cutoutEditInterface.setSkySegment(
            cellView.layerId,
            segmentBitmap,
            sourceBitmap,
            maskPath,
            imgPath
        )
        // Runs after setSkySegment returns, still on the main thread.
        finishBlock?.invoke()
    }
}
