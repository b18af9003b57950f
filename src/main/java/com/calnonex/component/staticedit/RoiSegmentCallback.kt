/*
 * Completion callback for a region-of-interest segmentation, built with a fixed layer id, source
 * bitmap, input path and size level. When all three delivered bitmaps pass the check, it forwards
 * them to applyCutoutEdit and reports the CloudResult from that call's lambda. Otherwise it
 * reports at once.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.segment.KSizeLevel

class RoiSegmentCallback(
    private val cei: CutoutEditInterface,
    private val layerId: String,
    private val sourceBmp: Bitmap,
    private val inputBmpPath: String,
    private val kSizeLevel: KSizeLevel,
    private val finishBlock: (CloudResult) -> Unit
) :
    (Bitmap?, Bitmap?, Bitmap?, CloudResult) -> Unit {
    override fun invoke(
        pixelMaskBmp: Bitmap?,
        alphaMaskBmp: Bitmap?,
        processBmp: Bitmap?,
        result: CloudResult
    ) {
        // All three bitmaps must be non-null and not recycled. Otherwise nothing is applied and
        // finishBlock is called directly with the result.
        if (pixelMaskBmp != null && alphaMaskBmp != null && processBmp != null && !pixelMaskBmp.isRecycled && !alphaMaskBmp.isRecycled && !processBmp.isRecycled) {
            cei.applyCutoutEdit(
                layerId,
                alphaMaskBmp,
                processBmp,
                pixelMaskBmp,
                sourceBmp,
                inputBmpPath,
                kSizeLevel,
                true
            ) {
                finishBlock.invoke(result)
            }
        } else {
            finishBlock.invoke(result)
        }

    }
}
