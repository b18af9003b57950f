/*
 * Runs background-blur ("bokeh") edits for one layer at a time and keeps their state in the
 * per-layer edit param that paramCenter hands out. bokehEdit and startBokehEdit make a blurred
 * bitmap off the main thread. They then drop the result if the layer's task uid has moved on, or
 * pass it to the implementer's updateLayerBokeh or applyBokehResult. saveBokehResultAsync can
 * write the files on the IO dispatcher and then update the edit param on Main. prepareLayerBokeh
 * reloads the saved result into the same edit param, and replaceBokehBitmap swaps the cached blur
 * in place.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.utils.BitmapLoader
import android.content.Context
import android.graphics.Bitmap
import com.cydelor.common.utils.LogUtil
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.param.BokehEditParam
import com.calnonex.component.base.component.edit.param.BokehEditParam2
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface BokehEditInterface: EditComponentBase {

    /**
     * bokehEdit recycles the passed bitmap as soon as this returns, so an implementation that
     * keeps a reference would be holding a recycled bitmap.
     */
    fun updateLayerBokeh(layerId: String, bokenType: FaceSegmentView.BokehType?, strength: Float, bitmap: Bitmap?)

    /**
     * Returns the layer's own edit param after filling its mask, blurBitmap and bokehBitmap from
     * saved files. It returns null if the layer has no cell view, or if either the saved bokeh
     * image or the mask cannot be loaded.
     */
    fun prepareLayerBokeh(layerId: String): BokehEditParam2? {
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val editParam = paramCenter.getEditParam(layerId)
        val context = cellView.getContext()
        val oldBokehPath = paramCenter.getLayerPath(layerId, ActionType.BOKEH)
        val oldBokehBitmap = BitmapLoader.loadBitmap(context, oldBokehPath)
        var mask = editParam.getMaskBitmap()
        // A missing or recycled cached mask is reloaded from maskPath; an empty maskPath leaves
        // mask null, which makes the method return null.
        if (mask == null || (mask.isRecycled)) {
            if (editParam.maskPath.isNotEmpty()) {
                mask = BitmapLoader.loadBitmap(context, editParam.maskPath)
            }
        }
        if (oldBokehBitmap != null && mask != null) {
            editParam.setMaskBitmap(mask)
            editParam.blurBitmap = oldBokehBitmap
            // If bokehPath is empty or equals the layer's BOKEH path, one bitmap serves as both
            // blur and bokeh; otherwise bokehBitmap is loaded separately from bokehPath.
            if (oldBokehPath == editParam.bokehPath || editParam.bokehPath.isEmpty()) {
                editParam.bokehBitmap = oldBokehBitmap
            } else {
                editParam.bokehBitmap = BitmapLoader.loadBitmap(context, editParam.bokehPath)
            }
            return editParam
        }
        // On the null path the loaded bokeh bitmap is referenced only by this method, so it is
        // recycled here.
        oldBokehBitmap?.recycle()
        return null
    }

    fun bokehEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        maskBmp: Bitmap,
        sourceBitmap: Bitmap,
        finishBlock: (taskUid: String?) -> Unit
    ) {
        // Throws if no blur component is registered in ComponentFactory.
        val blurComponent = ComponentFactory.instance.blurComponent!!
        GlobalScope.launch {
            // The callback compares taskUid with the layer's current task uid from
            // staticEditComponent. On a mismatch, a newer edit has started, so both bitmaps are
            // recycled without touching the layer.
            blurComponent.processBlur(
                cellView.getContext(),
                action,
                maskBmp,
                sourceBitmap
            ) { blurBitmap ->
                if (taskUid != ComponentFactory.instance.staticEditComponent!!.getTaskUid(cellView.layerId)) {
                    // 任务过期，结束本任务
                    BitmapUtils.recycle(
                        maskBmp,
                        blurBitmap
                    )
                    finishBlock(taskUid)
                } else {
                    getCoroutineScope().launch {
                        // A null intensity is treated as 0f, and action.bokehType is converted
                        // with toBokehType before the implementer applies it.
                        updateLayerBokeh(
                            cellView.layerId,
                            toBokehType(action.bokehType),
                            action.intensity ?: 0f,
                            blurBitmap,
                        )
                        finishBlock(taskUid)
                        // maskBmp is recycled here as well as the blur, so callers must not reuse
                        // the mask they passed in.
                        BitmapUtils.recycle(
                            maskBmp,
                            blurBitmap
                        )
                    }
                }
            }
        }
    }

    fun startBokehEdit(
        taskUid: String?,
        context: Context,
        layId: String,
        sourceBitmap: Bitmap,
        maskBmp: Bitmap,
        bokenType: FaceSegmentView.BokehType,
        strength: Float,
        isNeedIOResult: Boolean,
        finishBlock: (taskUid: String?) -> Unit
    ) {
        val bokehEditParam =
            BokehEditParam(
                sourceBitmap,
                context,
                maskBmp,
                taskUid,
                layId
            )
        bokehEditParam.bokehType = bokenType
        // level keeps only the integer part (37.8f becomes 37), while blurLevel below stores the
        // full float.
        bokehEditParam.level = strength.toInt()
        LogUtil.log("edit_param", "start bokenEdit")
        // The edit param is fetched before processing starts, so the callback writes into the
        // object that existed at call time.
        val editParam = paramCenter.getEditParam(layId)
        getEditParamStore().processSplitColor(bokehEditParam) { bmp: Bitmap, rTaskUid: String ->
            if (rTaskUid != ComponentFactory.instance.staticEditComponent!!.getTaskUid(layId)) {
                // A stale result recycles only the split-color bitmap; maskBmp is left to the
                // caller.
                BitmapUtils.recycle(bmp)
                finishBlock(rTaskUid)
            } else {
                // 将模糊效果bitmap缓存到editParam中
                editParam.blurBitmap = bmp
                editParam.bokehType = bokenType
                editParam.blurLevel = strength
                applyBokehResult(
                    layId,
                    bokenType,
                    strength,
                    bmp,
                    maskBmp,
                    isNeedIOResult,
                    {
                        finishBlock(rTaskUid)
                    }
                )
            }
        }
    }

    fun applyBokehResult(
        layerId: String,
        bokenType: FaceSegmentView.BokehType,
        strength: Float,
        resultBmp: Bitmap,
        maskBmp: Bitmap,
        isNeedIOResult: Boolean,
        finishBlock: () -> Unit
    )

    fun saveBokehResultAsync(
        layerId: String,
        blurType: FaceSegmentView.BokehType,
        blurLevel: Float,
        blurBitmap: Bitmap,
        maskBmp: Bitmap,
        isNeedIOResult: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        // Without a save directory nothing is stored and the caller is only notified.
        val cacheDir = getSaveDirPath()
        if (cacheDir == null) {
            finishBlock?.invoke()
            return
        }
        val editParam = paramCenter.getEditParam(layerId)
        // When true, the files are written on IO and the param is updated on Main; when false, the
        // param is updated on the calling thread, and maskPath and bokehPath stay unchanged.
        if (isNeedIOResult) {
            CoroutineScope(Dispatchers.IO).launch {
                val bokehBmpPath = if (isNeedIOResult) {
                    val bmpPath =
                        cacheDir + "thumb_bokeh_p2_1_" + System.currentTimeMillis() + ".jpg"
                    saveBitmap(blurBitmap, bmpPath)
                } else {
                    ""
                }
                val maskDeferred = async {
                    saveMaskImage(maskBmp)
                }
                // A null result from saveMaskImage is stored as an empty maskPath.
                val maskPath = maskDeferred.await() ?: ""
                LogUtil.log("edit_param", "save bokenEdit result")
                withContext(Dispatchers.Main) {
                    editParam.maskPath = maskPath
                    editParam.setMaskBitmap(maskBmp)
                    editParam.blurBitmap = blurBitmap
                    editParam.bokehType = blurType
                    editParam.blurLevel = blurLevel
                    // bokehPath is replaced only when saveBitmap returned a non-empty path.
                    if (bokehBmpPath.isNotEmpty()) {
                        editParam.bokehPath = bokehBmpPath
                    }
                    editParam.edited = true
                    // The layer is marked as a BOKEH action before the updated param is pushed
                    // back to paramCenter.
                    paramCenter.setLayerActionType(
                        layerId,
                        ActionType.BOKEH
                    )
                    paramCenter.updateEditParam(layerId, editParam)
                    finishBlock?.invoke()
                }
            }
        } else {
            editParam.setMaskBitmap(maskBmp)
            editParam.blurBitmap = blurBitmap
            editParam.bokehType = blurType
            editParam.blurLevel = blurLevel
            editParam.edited = true
            paramCenter.setLayerActionType(
                layerId,
                ActionType.BOKEH
            )
            paramCenter.updateEditParam(layerId, editParam)
            finishBlock?.invoke()
        }
    }

    fun saveNewBokehBmpAsync(
        layerId: String,
        bokehBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        // The edit param is read on the calling thread but its bokehPath is written from the IO
        // coroutine, before finishBlock runs on Main.
        val editParam = paramCenter.getEditParam(layerId)
        CoroutineScope(Dispatchers.IO).launch {
            val cacheDir = getSaveDirPath()
            val bmpPath = cacheDir + "thumb_bokeh_p2_1_" + System.currentTimeMillis() + ".jpg"
            saveBitmap(bokehBmp, bmpPath)
            editParam.bokehPath = bmpPath
            LogUtil.log("edit_param", "update Layer: $layerId`s bokeh result:$bmpPath")
            withContext(Dispatchers.Main) {
                finishBlock.invoke()
            }
        }
    }

    fun replaceBokehBitmap(
        layerId: String,
        bokenType: FaceSegmentView.BokehType,
        strength: Float,
        bitmap: Bitmap?
    ) {
        val editParam = paramCenter.getEditParam(layerId)
        editParam.blurLevel = strength
        editParam.bokehType = bokenType
        //释放旧的blurbitmap
        editParam.blurBitmap?.recycle()
        editParam.blurBitmap = bitmap
        paramCenter.updateEditParam(layerId, editParam)
        paramCenter.setLayerActionType(layerId, ActionType.BOKEH)
    }
}
