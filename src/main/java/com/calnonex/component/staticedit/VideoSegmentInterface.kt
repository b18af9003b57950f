/*
 * Cuts a layer's picture out by a mask and stores it as the layer's video segment.
 * runVideoSegmentAction uses the cell's P2 bitmap with the given mask. applyDoubleExposure uses a
 * given picture with the mask loaded from the cell's mask path. Both end in saveVideoSegment,
 * which writes the cut-out on an IO coroutine of the component scope. Back on the main thread, it
 * updates the edit param and the layer's action type, then calls back.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.edit.param.CartoonEditParams
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface VideoSegmentInterface : EditComponentBase {

    fun getVideoSegmentEditParam(layerId: String): CartoonEditParams = paramCenter.getEditParam(layerId)

    fun loadBitmapFromPath(context: Context, path: String): Bitmap? = BitmapLoader.loadBitmap(context, path)

    /** The video segment action of a layer: its picture cut by the cell's mask; fails without a mask or picture. */
    fun runVideoSegmentAction(
        taskUid: String?,
        mask: Bitmap?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        finishBlock: (ActionResult) -> Unit
    ) {
        val source = cellView.p2Bitmap
        if (mask == null || source == null) {
            finishBlock(ActionResult(false, action))
            return
        }
        // Success means the uid handed back equals the layer's current task uid. A uid that
        // differs, such as one from an earlier task, reports false.
        saveVideoSegment(taskUid, cellView.layerId, source, mask) { finishBlock(ActionResult(it == getTaskUid(cellView.layerId), action)) }
    }

    /** Redoes a layer's video segment on the given picture with the cell's mask; finishBlock gets the task uid. */
    fun applyDoubleExposure(
        taskUid: String?,
        context: Context,
        cellView: IStaticCellView,
        layId: String,
        bitmap: Bitmap,
        finishBlock: (String?) -> Unit
    ) {
        // An empty mask path, or a mask that fails to load, skips the work and reports the task
        // uid at once.
        val mask = cellView.maskBitmapPath.takeIf { it.isNotEmpty() }?.let { BitmapLoader.loadBitmap(context, it) }
        if (mask == null) {
            finishBlock(taskUid)
            return
        }
        saveVideoSegment(taskUid, layId, bitmap, mask, finishBlock)
    }

    /** The body of the picture under the mask is saved as the layer's video segment picture. */
    private fun saveVideoSegment(taskUid: String?, layerId: String, source: Bitmap, mask: Bitmap, finishBlock: (String?) -> Unit) {
        // The cut-out is built from a copy on the caller's thread. Only the file write runs on IO.
        val body = BitmapUtils.getDstInBitmap(source.copy(Bitmap.Config.ARGB_8888, true), mask)
        getCoroutineScope().launch(Dispatchers.IO) {
            val path = saveBitmap(body, getSaveDirPath() + "video_segment_${layerId}_${System.currentTimeMillis()}.png")
            withContext(Dispatchers.Main) {
                val param = paramCenter.getEditParam(layerId)
                param.setSegmentBitmap(body)
                // A failed save keeps the earlier P2_1 path, while the segment bitmap and the
                // action type are still set.
                if (path.isNotEmpty()) param.setP2_1Path(path)
                paramCenter.setLayerActionType(layerId, ActionType.VIDEO_SEGMENT)
                finishBlock(taskUid)
            }
        }
    }
}
