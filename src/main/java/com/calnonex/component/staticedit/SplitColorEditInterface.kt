/*
 * Default methods that run the split-colors step for one layer, keeping all state in the edit
 * param that paramCenter holds for that layer. prepareSplitColorParam fills that param with cached
 * or disk-loaded bitmaps. splitColorEdit and applySplitColorEdit feed angle, spread and color
 * uniforms plus a mask bitmap into the shared split-colors component's filter. applySplitColorEdit
 * first stops the component, drops results whose task uid is no longer the layer's current one,
 * and otherwise calls saveSplitColorsResultAsync. That method writes a JPEG off the main thread,
 * then calls updateSplitColorParam on the main thread.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.utils.BitmapLoader
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.common.utils.LogUtil
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.SplitColorEditParam
import com.calnonex.component.base.component.edit.param.FaceEditParams
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Relies on EditComponentBase for paramCenter, getCellViewViaLayerId, getSaveDirPath and
 * saveBitmap.
 */
interface SplitColorEditInterface : EditComponentBase {

    /**
     * 准备拆分颜色参数
     */
    fun prepareSplitColorParam(layerId: String): FaceEditParams? {
        // With no cell view for layerId, returns null before any bitmap is loaded.
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val editParam = paramCenter.getEditParam(layerId)
        val context = cellView.getContext()
        //如果缓存中有拆分颜色，直接取，没有再取图
        val splitColorsBitmap =
            if (editParam.splitColorsBitmap == null || editParam.splitColorsBitmap!!.isRecycled) {
                // A cached bitmap counts as missing when null or recycled; it is then reloaded
                // from the path stored for the layer's SPLITCOLORS action.
                BitmapLoader.loadBitmap(
                    context,
                    paramCenter.getActionPath(layerId, ActionType.SPLITCOLORS)
                )
            } else {
                editParam.splitColorsBitmap
            }
        val maskBitmap =
            if (editParam.maskBitmap == null || editParam.maskBitmap!!.isRecycled) {
                // Same rule for the mask, loaded from maskPath instead.
                BitmapLoader.loadBitmap(
                    context,
                    editParam.maskPath
                )
            } else {
                editParam.maskBitmap
            }
        // Only a missing split-colors bitmap aborts, and the edit param is then left unchanged; a
        // missing mask is still returned as null.
        splitColorsBitmap ?: return null
        // bitmap在内存中可能被回收了。
        editParam.splitColorsBitmap = splitColorsBitmap
        // Storing both back lets the next call reuse them instead of reloading from disk.
        editParam.maskBitmap = maskBitmap
        return editParam
    }

    // 应用拆分颜色滤镜
    fun splitColorEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        action: IAction,
        filterPath: String,
        sourceBitmap: Bitmap,
        leftSplitColorBitmap: Bitmap?,
        finishBlock: (splitColorsBitmap: Bitmap?, taskUid: String?) -> Unit
    ) {
        // Each uniform is a one-element float array; the !! on angle, spread and color throws if
        // the action lacks any of them.
        val floatArrays = ArrayList<Pair<String, Any?>>()
        floatArrays.add(Pair("angle", floatArrayOf(action.angle!!)))
        floatArrays.add(Pair("spread", floatArrayOf(action.spread!!)))
        floatArrays.add(Pair("color", floatArrayOf(action.color!!)))
        // Strength is fixed at 1.0 here, and leftSplitColorBitmap goes in as the "mask" input;
        // taskUid is passed back to finishBlock untouched so the caller can match results to
        // requests.
        ComponentFactory.getInstance().splitColorsComponent!!
            .applyFilter(
                Filter(cellView.getContext(), filterPath),
                sourceBitmap,
                1.0f,
                floatArrays,
                Pair("mask", leftSplitColorBitmap),
                { splitColorsBitmap: Bitmap ->
                    finishBlock(splitColorsBitmap, taskUid)
                })
    }

    // 停止拆分颜色组件
    private fun stopSplitColorComponent(group: ViewGroup) {
        // Does nothing when the component is null; otherwise it pauses, drops its listener and
        // cancels work before applyToView with group.
        ComponentFactory.getInstance().splitColorsComponent?.apply {
            this.onPause()
            this.clearListener()
            this.cancel()
            this.applyToView(group, true, null)
        }
    }

    fun saveNewSplitColorBmpAsync(
        layerId: String,
        splitColorsBitmap: Bitmap,
        finishBlock: () -> Unit
    ) {
        // Read on the calling thread, before the coroutine starts.
        val editParam = paramCenter.getEditParam(layerId)
        // 在IO线程保存bitmap，完成后切回主线程回调
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        // A fresh IO scope per call, bound to no lifecycle.
        coroutineScope.launch {
            val saveDir: String = getSaveDirPath()
            // The timestamp gives each save a new file, e.g. saveDir "/d/" gives
            // "/d/thumb_sc_p2_1_<millis>.jpg"; saveDir must end with a separator.
            val filter2Path =
                "${saveDir}thumb_sc_p2_1_${System.currentTimeMillis()}.jpg"
            saveBitmap(splitColorsBitmap, filter2Path)
            // Only p21Path changes here, on the IO thread; the bitmap and action type stay as they
            // were.
            editParam.p21Path = filter2Path
            LogUtil.log(
                "edit_param",
                "update Layer: $layerId`s SplitColor result:$filter2Path"
            )
            withContext(Dispatchers.Main) {
                finishBlock()
            }
        }
    }

    fun saveSplitColorsResultAsync(
        layerId: String,
        editParam: SplitColorEditParam,
        splitColorsBitmap: Bitmap,
        needSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        // 在后台保存，保存完成后切回主线程更新参数
        GlobalScope.launch {
            val saveDir: String = getSaveDirPath()
            // Stays empty when needSave is false, which makes updateSplitColorParam keep the
            // previous p21Path.
            var filterP21Path = ""
            if (needSave) {
                val filter2Path = "${saveDir}thumb_sc_p2_1_${System.currentTimeMillis()}.jpg"
                // Keeps the path saveBitmap returns, not the one requested.
                filterP21Path = saveBitmap(splitColorsBitmap, filter2Path)
            }
            withContext(Dispatchers.Main) {
                // Always passes true for splitColor.
                updateSplitColorParam(
                    layerId, splitColorsBitmap, editParam.path, filterP21Path,
                    editParam.strength, editParam.scAngle, editParam.scColor, editParam.scSpread, true
                )
                finishBlock?.invoke()
            }
        }
    }

    /**
     * 更新拆分色彩参数
     */
    fun updateSplitColorParam(
        layerId: String,
        p2_1Bmp: Bitmap,
        filterPath: String,
        p2_1Path: String,
        strength: Float,
        scAngle: Float,
        scColor: Float,
        scSpread: Float,
        splitColor: Boolean
    ) {
        val editParam = paramCenter.getEditParam(layerId)
        editParam.splitColorsBitmap = p2_1Bmp
        editParam.filterPath = filterPath
        editParam.needSplitColor = splitColor
        // An empty path means the existing saved file is kept.
        if (p2_1Path.isNotEmpty()) {
            editParam.p21Path = p2_1Path
        }
        editParam.strength = strength
        editParam.scAngle = scAngle
        editParam.scColor = scColor
        editParam.scSpread = scSpread
        // Writes the param back, then records SPLITCOLORS as the layer's action type.
        paramCenter.updateEditParam(layerId, editParam)
        paramCenter.updateActionType(layerId, ActionType.SPLITCOLORS)
    }

    // ============================================ 应用拆分颜色 ============================================

    fun applySplitColorEdit(
        taskUid: String?,
        context: Context,
        viewGroup: ViewGroup,
        layId: String,
        scEditParam: SplitColorEditParam,
        sourceBmp: Bitmap,
        maskBitmap: Bitmap,
        finishBlock: (taskUid: String?) -> Unit
    ) {
        val splitColorsComponent = ComponentFactory.getInstance().splitColorsComponent
        //先停止拆分颜色组件
        stopSplitColorComponent(viewGroup)
        // Filter, strength and uniforms all come from scEditParam, so a saved edit can be
        // replayed.
        val filter = Filter(context, scEditParam.path)
        val splitColor = floatArrayOf(scEditParam.scColor)
        val splitSpread = floatArrayOf(scEditParam.scSpread)
        val splitAngle = floatArrayOf(scEditParam.scAngle)
        val floatArrays = ArrayList<Pair<String, Any?>>()
        floatArrays.add(Pair("angle", splitAngle))
        floatArrays.add(Pair("spread", splitSpread))
        floatArrays.add(Pair("color", splitColor))
        // With a null component, nothing runs and finishBlock is never called.
        splitColorsComponent?.apply {
            this.applyFilter(
                filter,
                sourceBmp,
                scEditParam.strength,
                floatArrays,
                Pair("mask", maskBitmap),
                { scBmp: Bitmap ->
                    //释放掉资源，等result确认后 进行覆盖
                    splitColorsComponent.onPause()
                    splitColorsComponent.clearListener()
                    splitColorsComponent.cancel()
                    // Stale-result check: a null or different current task uid for layId skips
                    // saving.
                    val staticEditComponent = ComponentFactory.getInstance().staticEditComponent
                    if (taskUid != staticEditComponent!!.getTaskUid(layId)) {
                        // The unused result is recycled, yet finishBlock still reports the old
                        // taskUid.
                        BitmapUtils.recycle(scBmp)
                        finishBlock(taskUid)
                        return@applyFilter
                    }
                    // needSave is true, so the result is written to disk before the param update.
                    saveSplitColorsResultAsync(layId, scEditParam, scBmp, true) {
                        finishBlock(taskUid)
                    }
                }
            )
        }
    }
}
