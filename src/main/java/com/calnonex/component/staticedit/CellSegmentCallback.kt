/*
 * Completion callback for a segmentation request on one cell layer. It receives a pixel mask, an
 * alpha mask, a processed bitmap and a CloudResult. Results are applied only while taskUid still
 * equals the layer's current task id from the static edit component. Valid bitmaps go to
 * applyCutoutEdit together with the source bitmap, the cell's local image path and the size level.
 * finishBlock receives taskUid and the result on every path.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.utils.BitmapUtils

class CellSegmentCallback(
    private val taskUid: String,
    private val layId: String,
    private val finishBlock: (String, CloudResult) -> Unit,
    private val cellView: IStaticCellView,
    private val cei: CutoutEditInterface,
    private val sourceBmp: Bitmap,
    private val kSizeLevel: KSizeLevel,
    private val isNeedIOResult: Boolean
) :
    (Bitmap?, Bitmap?, Bitmap?, CloudResult) -> Unit {
    override fun invoke(
        pixelMaskBmp: Bitmap?,
        alphaMaskBmp: Bitmap?,
        processBmp: Bitmap?,
        result: CloudResult
    ) {
        // The layer has moved on to another task: drop these bitmaps and only report back
        if (taskUid != ComponentFactory.instance.staticEditComponent!!.getTaskUid(layId)) {
            BitmapUtils.recycleBitmaps(pixelMaskBmp, alphaMaskBmp, processBmp)
            finishBlock(taskUid, result)
            return
        }
        // If any bitmap is missing or recycled, nothing is applied, the delivered bitmaps are
        // recycled, and finishBlock is still called.
        if (pixelMaskBmp != null && alphaMaskBmp != null && processBmp != null && !pixelMaskBmp.isRecycled && !alphaMaskBmp.isRecycled && !processBmp.isRecycled) {
            // The !! throws if the cell has no local image path; this line is only reached after
            // all three bitmaps pass the check.
            val inputBmpPath: String = cellView.staticElement.localImageSrcPath!!
            cei.applyCutoutEdit(
                layId,
                alphaMaskBmp,
                processBmp,
                pixelMaskBmp,
                sourceBmp,
                inputBmpPath,
                kSizeLevel,
                isNeedIOResult
            ) {
                // Reporting waits until applyCutoutEdit invokes this lambda, so the caller sees
                // the result only after the edit has been handed its completion.
                finishBlock.invoke(taskUid, result)
            }
        } else {
            BitmapUtils.recycleBitmaps(pixelMaskBmp, alphaMaskBmp, processBmp)
            finishBlock(taskUid, result)
        }

    }
}
