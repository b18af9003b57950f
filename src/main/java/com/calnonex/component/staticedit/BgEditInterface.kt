/*
 * Composites a layer's foreground over a new background and records both in the layer's param from
 * paramCenter. applyBgLayer masks a copy of the source and then hands it to handleAllBgEdit, which
 * applyBgEditWithCallback also reaches. applyBgEdit only replaces the background. Bitmaps are set
 * on the param at once. Files are written on an IO coroutine, and the finish callback runs on the
 * main thread afterwards.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.calnonex.component.base.component.edit.param.BgEditParam
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface BgEditInterface : EditComponentBase {

    fun getBgParam(layerId: String): BgEditParam = paramCenter.getEditParam(layerId)

    /** The layer's source, cut out by its mask when it has one, drawn over the background. */
    fun applyBgLayer(
        taskUid: String?,
        layerId: String,
        sourceBitmap: Bitmap,
        bgBitmap: Bitmap,
        isNeedIOResult: Boolean,
        finishBlock: (String?) -> Unit
    ) {
        // Masking works on a mutable copy, so sourceBitmap itself is not passed to getDstInBitmap.
        // Without a mask bitmap, the copy goes on unmasked.
        val front = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        paramCenter.getParam(layerId).getMaskBitmap()?.let { BitmapUtils.getDstInBitmap(front, it) }
        handleAllBgEdit(taskUid, layerId, front, bgBitmap, isNeedIOResult, finishBlock)
    }

    /** Draws frontBmp over newBackground; keeps both in the layer's param, and with IO saves them. */
    fun handleAllBgEdit(
        taskUid: String?,
        layerId: String,
        frontBmp: Bitmap,
        newBackground: Bitmap,
        isNeedIOResult: Boolean,
        finishBlock: (String?) -> Unit
    ) {
        val result = newBackground.copy(Bitmap.Config.ARGB_8888, true)
        // The front is stretched to the background's full size whatever its own size is. The null
        // paint lets the front's alpha decide how much background shows through.
        Canvas(result).drawBitmap(frontBmp, null, Rect(0, 0, result.width, result.height), null)
        val param = paramCenter.getParam(layerId)
        param.bgBitmap = newBackground
        param.setResultBitmap(result)
        val dir = getCellViewViaLayerId(layerId)?.rootPath
        CoroutineScope(Dispatchers.IO).launch {
            // Without isNeedIOResult or a cell root path nothing is written, but finishBlock still
            // runs.
            if (isNeedIOResult && dir != null) {
                val time = System.currentTimeMillis()
                // Both file names share one timestamp. For layer L1 at time 1000 they are
                // bg_L1_1000.jpg and thumb_bg_L1_1000.jpg. When a write fails, saveBitmap's "" is
                // what gets stored as the path.
                param.setBgPath(saveBitmap(newBackground, dir + "bg_${layerId}_$time.jpg"))
                param.setResultPath(saveBitmap(result, dir + "thumb_bg_${layerId}_$time.jpg"))
            }
            withContext(Dispatchers.Main) { finishBlock(taskUid) }
        }
    }

    fun applyBgEditWithCallback(
        taskUid: String?,
        layerId: String,
        frontBmp: Bitmap,
        newBackground: Bitmap,
        isNeedIOResult: Boolean,
        finishBlock: (String?) -> Unit
    ) = handleAllBgEdit(taskUid, layerId, frontBmp, newBackground, isNeedIOResult, finishBlock)

    /** Keeps bgBmp as the layer's background and saves it as its bg path. */
    fun applyBgEdit(layerId: String, bgBmp: Bitmap, finishBlock: () -> Unit) {
        val param = paramCenter.getParam(layerId)
        param.bgBitmap = bgBmp
        val dir = getCellViewViaLayerId(layerId)?.rootPath
        CoroutineScope(Dispatchers.IO).launch {
            if (dir != null) param.setBgPath(saveBitmap(bgBmp, dir + "bg_${layerId}_${System.currentTimeMillis()}.jpg"))
            withContext(Dispatchers.Main) { finishBlock() }
        }
    }
}
