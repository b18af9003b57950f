/*
 * Applies a double-exposure effect to a layer and stores the result in that layer's edit
 * parameters. doubleExposeEdit runs the multi-exposure component with a mask and a fixed matrix.
 * startDoubleExposure first resets that component, then runs a colour-matrix pass through the edit
 * param store. When either callback fires, it compares its task id with the layer's current task
 * id from the static edit component and does not save results from an older task. Results that are
 * kept go to saveMultiExpResultAsync, which writes the bitmap to disk on a background dispatcher
 * and updates the param and the MULTIEXP action on the main thread.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.utils.BitmapLoader
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.common.utils.LogUtil
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.param.ColorMatrixEditParam
import com.calnonex.component.base.component.edit.param.DoubleExposureEditParam
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList

/**
 * Double Exposure Edit Interface
 */
interface DoubleExposEditInterface : EditComponentBase {

    /**
     * Rebuilds the layer's bitmaps from the saved MULTIEXP result path. It returns null if the
     * layer has no cell view or the result bitmap fails to load, and in that case no setter runs
     * on the param. Otherwise the same param object is filled in and returned.
     */
    fun resetEditParam(layerId: String): DoubleExposureEditParam? {
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val editParam = paramCenter.getEditParam(layerId)

        val context: Context = cellView.getContext()
        val doubleExposBmpStr = paramCenter.getResultPath(layerId, ActionType.MULTIEXP)

        val bm: Bitmap? = BitmapLoader.loadBitmap(context, doubleExposBmpStr)
        var originBmp = editParam.getOriginBitmap()
        // A missing or recycled origin bitmap is decoded again from the origin path. It is stored
        // only when the result bitmap loaded.
        if (originBmp == null || originBmp.isRecycled) {
            originBmp = BitmapLoader.loadBitmap(context, editParam.getOriginPath())
        }
        if (bm != null) {
            editParam.setMultiExpBitmap(bm)
            editParam.setOriginBitmap(originBmp)

            val originOriginPath = editParam.getOriginOriginPath()
            // If the origin-origin path is empty or equals the result path, the bitmap already
            // decoded is reused instead of decoding the same file twice.
            if (doubleExposBmpStr == originOriginPath || originOriginPath.isEmpty()) {
                editParam.setOriginOriginBitmap(bm)
            } else {
                editParam.setOriginOriginBitmap(BitmapLoader.loadBitmap(context, originOriginPath))
            }
        } else {
            return null
        }

        return editParam
    }

    fun doubleExposeEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap,
        filterPath: String,
        finishBlock: (pageId: String, result: ActionResult, taskId: String?) -> Unit
    ) {
        // The non-null assertion throws if the factory has no multi-exposure component.
        val multiExpComponent = ComponentFactory.getInstance().multiExpComponent!!
        // This identity 3x3 matrix is sent to the processor as "mat" and is also stored on the
        // param by the save step.
        val mat = floatArrayOf(
            1f, 0f, 0f,
            0f, 1f, 0f,
            0f, 0f, 1f
        )

        val filter = Filter(getAppContext(), filterPath)
        val pairMat = Pair("mat", mat)
        val pairMaskBmp = Pair("mask", maskBitmap)
        multiExpComponent.processMultiExp(
            filter,
            sourceBitmap,
            1f,
            pairMat,
            pairMaskBmp
        ) { bmp ->
            val curTaskId =
                ComponentFactory.getInstance().staticEditComponent!!.getTaskUid(cellView.layerId)
            // The task id is read when the callback runs, not when the job started. A different id
            // means a newer task now owns this layer, so this result is reported as failed and is
            // not saved.
            if (taskUid != curTaskId) {
                finishBlock.invoke(cellView.layerId, ActionResult(false, action), taskUid)
            } else {
                // The component is paused and released before saving. Strength is passed as null,
                // so it is stored as 0f. The default isNeedIOResult is true, so the result is
                // written to disk.
                multiExpComponent.onPause()
                multiExpComponent.releaseMultiExp()
                multiExpComponent.release()
                saveMultiExpResultAsync(cellView.layerId, filterPath, null, mat, bmp) {
                    finishBlock.invoke(cellView.layerId, ActionResult(true, action), taskUid)
                }
            }
        }
    }

    /**
     * Releases the multi-exposure component and then shows it again in the group. Each call is
     * skipped if the factory has no component.
     */
    private fun pauseMultiExp(group: ViewGroup) {
        val multiExpComponent = ComponentFactory.getInstance().multiExpComponent
        multiExpComponent?.onPause()
        multiExpComponent?.releaseMultiExp()
        multiExpComponent?.release()
        multiExpComponent?.showMultiExp(group, true, null)
    }

    fun startDoubleExposure(
        path: String?,
        context: Context,
        viewGroup: ViewGroup,
        layId: String,
        filterPath: String,
        strength: Float,
        sourceBmp: Bitmap,
        mat: FloatArray,
        isNeedIOResult: Boolean,
        finishBlock: (taskId: String?) -> Unit
    ) {
        pauseMultiExp(viewGroup)

        val cellEditParam = paramCenter.getEditParam(layId)
        // When the layer has no origin path, resultBitmap stays null; otherwise the origin is
        // decoded from that path.
        val originBmp: Bitmap? =
            if (cellEditParam.getOriginPath().isEmpty()) null else BitmapLoader.loadBitmap(
                context,
                cellEditParam.getOriginPath()
            )
        val param = ColorMatrixEditParam(sourceBmp, context, path, layId).apply {
            label = filterPath
            alpha = strength
            resultBitmap = originBmp
            matrix = mat
        }

        LogUtil.logD("edit_param", "Ready to do Double Exposure")
        getEditParamStore().processColorMatrix(param) { resultBmp, taskId ->
            val curTaskId =
                ComponentFactory.getInstance().staticEditComponent!!.getTaskUid(layId)
            // A stale result is recycled, but finishBlock still runs with that stale task id.
            if (taskId != curTaskId) {
                BitmapUtils.recycleBitmap(resultBmp)
                finishBlock.invoke(taskId)
            } else {
                saveMultiExpResultAsync(
                    layId,
                    filterPath,
                    strength,
                    mat,
                    resultBmp,
                    isNeedIOResult
                ) {
                    finishBlock.invoke(taskId)
                }
            }
        }
    }

    fun saveMultiExpResultAsync(
        layerId: String,
        filterPath: String?,
        strength: Float?,
        mat: FloatArray,
        resultBmp: Bitmap,
        isNeedIOResult: Boolean = true,
        finishBlock: (() -> Unit)?
    ) {
        // With no save directory, finishBlock runs at once and the param is left unchanged.
        val dirPath = getSaveDirPath() ?: run {
            finishBlock?.invoke()
            return
        }

        if (isNeedIOResult) {
            // The file write runs on the Default dispatcher. The param updates and finishBlock run
            // afterwards on Main, so callers see the new P2_1 path only after the file exists.
            CoroutineScope(Dispatchers.Default).launch {
                val bitmapPath = if (isNeedIOResult) saveBitmap(
                    resultBmp,
                    dirPath + "thumb_multi_exp_p2_1_" + System.currentTimeMillis() + ".jpg"
                ) else ""

                withContext(Dispatchers.Main) {
                    val editParam = paramCenter.getEditParam(layerId)
                    editParam.setMultiExpFilterPath(filterPath ?: "")
                    editParam.setMultiExpStrength(strength ?: 0f)
                    editParam.setMultiExpMatrix(mat)
                    editParam.setMultiExpBitmap(resultBmp)
                    editParam.setMultiExpP2_1Path(bitmapPath)
                    paramCenter.updateEditParam(layerId, editParam)
                    paramCenter.updateAction(layerId, ActionType.MULTIEXP)
                    finishBlock?.invoke()
                }
            }
        } else {
            // Without disk output, the param is updated at once on the calling thread. The P2_1
            // path is not changed, so any earlier path stays stored.
            val editParam = paramCenter.getEditParam(layerId)
            editParam.setMultiExpFilterPath(filterPath ?: "")
            editParam.setMultiExpStrength(strength ?: 0f)
            editParam.setMultiExpMatrix(mat)
            editParam.setMultiExpBitmap(resultBmp)
            paramCenter.updateEditParam(layerId, editParam)
            paramCenter.updateAction(layerId, ActionType.MULTIEXP)
            finishBlock?.invoke()
        }
    }

    /**
     * Writes an already-built double-exposure bitmap to disk and records its path on the layer's
     * param. It does not call updateEditParam or updateAction.
     */
    fun saveNewDoubleExposureBmpAsync(
        layerId: String,
        doubleExposureBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        // The param is fetched on the calling thread, but the setter below runs on the background
        // dispatcher.
        val editParam = paramCenter.getEditParam(layerId)
        CoroutineScope(Dispatchers.Default).launch {
            val bitmapPath =
                getSaveDirPath() + "thumb_multi_exp_p2_1_" + System.currentTimeMillis() + ".jpg"
            saveBitmap(doubleExposureBmp, bitmapPath)

            // The path is set after saveBitmap returns. Only finishBlock is moved to the main
            // thread.
            editParam.setMultiExpP2_1Path(bitmapPath)
            LogUtil.logD("edit_param", "update Layer: $layerId`s double exposure result:$bitmapPath")

            withContext(Dispatchers.Main) {
                finishBlock.invoke()
            }
        }
    }
}
