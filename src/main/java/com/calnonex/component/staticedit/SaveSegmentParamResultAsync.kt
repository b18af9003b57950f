/*
 * Writes the mask, original mask and segment bitmaps in three parallel IO jobs and waits for all
 * three. It then records the paths on the layer through applySegmentBitmap and paramCenter before
 * calling the callback on the main thread.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.segment.KSizeLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// 并行保存遮罩、原始遮罩与分割图，写入图层数据后在主线程回调
internal suspend fun CutoutEditInterface.saveSegmentParamResultAsync(
    layerId: String,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    inputBmpPath: String,
    maskBitmap: Bitmap,
    kSizeLevel: KSizeLevel,
    orgMaskBitmap: Bitmap,
    needIOSave: Boolean,
    finishBlock: (() -> Unit)?
) {
    coroutineScope {
        val maskJob = async(Dispatchers.IO) {
            maskJob(maskBitmap)
        }
        val orgMaskJob = async(Dispatchers.IO) {
            saveOrgMaskJob(orgMaskBitmap)
        }
        val segmentJob = async(Dispatchers.IO) {
            segmentJob(needIOSave, segmentBitmap)
        }

        // A null result from any job becomes an empty path. The segment path is also empty when
        // needIOSave is false.
        val maskPath = maskJob.await() ?: ""
        val orgMaskPath = orgMaskJob.await() ?: ""
        val segmentPath = segmentJob.await() ?: ""

        // Runs only after all three awaits, so every path is final.
        applySegmentBitmap(
            layerId, segmentBitmap, sourceBitmap, segmentPath, orgMaskPath, inputBmpPath, maskPath, maskBitmap, kSizeLevel
        )

        // updateMaskBitmap runs after applySegmentWithPaths, using the same maskPath, which may be empty.
        paramCenter.updateMaskBitmap(layerId, maskBitmap, maskPath)
        notifyFinished(finishBlock)
    }
}
