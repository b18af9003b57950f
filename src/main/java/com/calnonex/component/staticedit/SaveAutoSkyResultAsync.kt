/*
 * Saves the mask and sky result bitmaps concurrently on the IO dispatcher, waits for both, then
 * applies the sky filter to the cell's layer and calls the callback.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// 并行保存遮罩与天空结果图，完成后写入图层数据并回调
internal suspend fun CutoutEditInterface.saveAutoSkyResultAsync(
    prePath: String?,
    cellView: IStaticCellView,
    segImg: Bitmap,
    skyResultImg: Bitmap,
    finishBlock: (() -> Unit)?,
    maskImg: Bitmap
) {
    coroutineScope {
        val maskJob = async(Dispatchers.IO) {
            saveMaskJob(maskImg = maskImg)
        }
        // Built before the save job starts so that setSkyFilter gets the same path the image is
        // written to.
        val skyP2_1Path = "${prePath}thumb_bg_p2_1_${System.currentTimeMillis() + 10}.jpg"
        val skyResultJob = async(Dispatchers.IO) {
            skyResultJob(skyResultImg = skyResultImg, skyP2_1Path = skyP2_1Path)
        }

        // A null mask path is passed on as an empty string.
        val maskPath = maskJob.await() ?: ""
        skyResultJob.await()

        setSkyFilter(cellView.layerId, segImg, skyResultImg, maskPath, skyP2_1Path)
        // The callback runs on the caller's dispatcher, without a switch to Main.
        finishBlock?.invoke()
    }
}
