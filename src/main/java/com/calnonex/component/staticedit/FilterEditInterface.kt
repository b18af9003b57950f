/*
 * Runs filter edits for a layer and keeps each layer's edit parameters in paramCenter up to date.
 * It reloads a layer's stored filter bitmaps, runs filters through the shared filter component,
 * and writes results as JPEG files on an IO coroutine. Results go back through
 * setLayerFilterResult on the main thread. filterEdit and applyLayerFilter compare the callback's
 * task id with the layer's current task uid from the static edit component, so late results from
 * an older task are dropped. Implementers supply applyFilterAsync and setLayerFilterResult.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.utils.BitmapLoader
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.common.utils.LogUtil
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.param.FilterEditParam
import com.calnonex.component.base.component.edit.param.ViewEditParam
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface FilterEditInterface : EditComponentBase {

    /**
     * Returns null when the layer has no cell view. With reloadBitmap false it returns the stored
     * param unchanged; otherwise it first reloads the bitmap at the layer's FILTER action path
     * into the param.
     */
    fun getLayerEditParam(layerId: String, reloadBitmap: Boolean): FilterEditParam? {
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val param = paramCenter.getEditParam(layerId)
        if (!reloadBitmap) {
            return param
        }else{
            val context = cellView.getContext()
            val filterP1Path = paramCenter.getActionPath(layerId, ActionType.FILTER)
            val p1Bmp = BitmapLoader.loadBitmap(context, filterP1Path)
            // A missing FILTER image aborts the reload with null instead of returning the param
            // with its previous bitmap.
            if (p1Bmp == null) {
                return null
            } else {
                param.setFilterBitmap(p1Bmp)
            }
            val filterP2Path = param.getP2_1Path()
            // Reuse the p1 bitmap unless a distinct p2_1 result exists
            if (filterP1Path != filterP2Path && filterP2Path.isNotEmpty()) {
                // Unlike the first image, a failed load here does not abort; whatever loadBitmap
                // returns is stored.
                val p2Bmp = BitmapLoader.loadBitmap(context, filterP2Path)
                param.setP2_1Bitmap(p2Bmp)
            } else {
                param.setP2_1Bitmap(p1Bmp)
            }
            return param
        }
    }

    /**
     * Abstract; applyLayerFilter hands it the overlay bitmap and its own finishBlock is called
     * once this completes.
     */
    fun applyFilterAsync(
        layerId: String,
        filterPath: String,
        strength: Float,
        onePixelBitmap: Bitmap,
        isSaveBmp: Boolean,
        finishBlock: () -> Unit
    )

    /**
     * finishBlock receives taskUid on every path through the filter callback: stale task, null
     * result, or after the save and layer update.
     */
    fun filterEdit(
        taskUid: String?,
        layerId: String,
        needIOResult: Boolean,
        filterPath: String,
        sourceBitmap: Bitmap,
        strength: Float,
        finishBlock: (String?) -> Unit
    ) {

        // The non-null assertion throws if the factory has no filter component.
        val filterComponent = ComponentFactory.instance.filterComponent!!
        val filter = Filter(getAppContext(), filterPath, false)
        filterComponent.applyFilter(
            true,
            filter,
            sourceBitmap,
            strength,
        ) {
            // The layer has started a newer task, drop this result
            if (taskUid != ComponentFactory.instance.staticEditComponent!!.getTaskUid(layerId)) {
                finishBlock(taskUid)
                return@applyFilter
            }
            if (it == null) {
                finishBlock(taskUid)
                return@applyFilter
            }
            // The file is written on IO, then setLayerFilterResult runs on Main with
            // shouldUpdateLayer false.
            CoroutineScope(Dispatchers.IO).launch {
                // The millisecond timestamp gives each save its own file name.
                val filePath = getSaveDirPath() + "thumb_filter_p2_1_" +
                        System.currentTimeMillis() + ".jpg"
                saveBitmap(it, filePath)
                withContext(Dispatchers.Main) {
                    setLayerFilterResult(
                        layerId, it, filter.path, filePath, strength, false
                    )
                    finishBlock(taskUid)
                }
            }
        }
    }

    fun applyLayerFilter(
        path: String?,
        layId: String,
        filterPath: String,
        strength: Float,
        onePixelGroup: ViewGroup,
        bokehVisible: Boolean,
        context: Context,
        bgBmp: Bitmap,
        filterP1Bitmap: Bitmap?,
        isNeedIOResult: Boolean,
        finishBlock: (String) -> Unit
    ) {
        // Resets the filter component and shows its layout in the group before the overlay is
        // processed.
        releaseFilterView(onePixelGroup)
        val editParam = ViewEditParam(
            bgBmp, context, path, layId
        )
        val param = editParam.apply {
            ratio = strength
            visible = bokehVisible
            overlay = onePixelGroup
            title = filterPath
        }
        // The optional FILTER bitmap is attached after the ratio, visibility, overlay and title
        // are set.
        param.applyBitmap(filterP1Bitmap)
        // The callback supplies the rendered bitmap and the task uuid. Views in the group are
        // cleared first on every path.
        getEditParamStore().processViewOverlay(param) { bitmap, uuid ->
            onePixelGroup.removeAllViews()
            // The layer has started a newer task, drop this result
            if (uuid != ComponentFactory.instance.staticEditComponent!!.getTaskUid(layId)) {
                // A stale bitmap will not be used, so it is recycled before the caller is
                // notified.
                BitmapUtils.recycle(bitmap)
                finishBlock(uuid)
                return@processViewOverlay
            }
            if (bitmap == null) {
                finishBlock(uuid)
                return@processViewOverlay
            }
            // The overlay bitmap becomes onePixelBitmap, and finishBlock fires only after the
            // implementer's applyFilterAsync reports completion.
            applyFilterAsync(
                layId,
                filterPath,
                strength,
                bitmap,
                isNeedIOResult
            ) {
                finishBlock(uuid)
            }
        }
    }

    /**
     * 滤镜选中保存
     */
    fun saveFilterResultAsync(
        layerId: String,
        filterPath: String,
        strength: Float,
        filterBitmap: Bitmap,
        needIOSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        // With needIOSave the bitmap is written to a file on IO before the layer result is set on
        // Main. Without it, the result is set at once on the calling thread.
        if (needIOSave) {
            CoroutineScope(Dispatchers.IO).launch {
                val tempDir = getSaveDirPath()
                val path = if (needIOSave) {
                    val filePath =
                        tempDir + "thumb_filter_p2_1_" + (System.currentTimeMillis() + 20) + ".jpg"
                    saveBitmap(filterBitmap, filePath)
                } else {
                    ""
                }
                withContext(Dispatchers.Main) {
                    setLayerFilterResult(
                        layerId, filterBitmap, filterPath, path, strength, true
                    )
                    finishBlock?.invoke()
                }
            }
        } else {
            // No file is written, so an empty result path is passed. shouldUpdateLayer is true in
            // both branches.
            setLayerFilterResult(
                layerId, filterBitmap, filterPath, "", strength, true
            )
            finishBlock?.invoke()
        }
    }

    /**
     * The param is looked up on the calling thread, but its p2_1 path is set on the IO thread
     * after the file is written.
     */
    fun saveNewFilterBmpAsync(layerId: String, filterBmp: Bitmap, finishBlock: () -> Unit) {
        val editParam = paramCenter.getEditParam(layerId)
        CoroutineScope(Dispatchers.IO).launch {
            val filePath =
                getSaveDirPath() + "thumb_filter_p2_1_" + System.currentTimeMillis() + ".jpg"
            saveBitmap(filterBmp, filePath)
            editParam.setP2_1Path(filePath)
            LogUtil.log("edit_param", "update Layer: $layerId`s Filter result:$filePath")
            withContext(Dispatchers.Main) {
                finishBlock()
            }
        }
    }

    /**
     * Writes the bitmap, filter path, save flag and strength into the layer's param, stores it,
     * and marks the layer's action type as FILTER.
     */
    fun updateFilterParam(
        layerId: String,
        p2_1Bmp: Bitmap,
        filterPath: String,
        p2_1Path: String,
        strength: Float,
        needIOSave: Boolean
    ) {
        val editParam = paramCenter.getEditParam(layerId)
        editParam.setFilterBitmap(p2_1Bmp)
        editParam.setFilterPath(filterPath)
        editParam.setNeedSave(needIOSave)
        // An empty path keeps the previously stored p2_1 path.
        if (p2_1Path.isNotEmpty()) {
            editParam.setP2_1Path(p2_1Path)
        }
        editParam.strength = strength
        paramCenter.putEditParam(layerId, editParam)
        paramCenter.setLayerActionType(layerId, ActionType.FILTER)
    }

    /**
     * Safe calls make this a no-op when no filter component is registered.
     */
    private fun releaseFilterView(group: ViewGroup) {
        val filterComponent = ComponentFactory.instance.filterComponent
        filterComponent?.releaseFilter()
        filterComponent?.showFilterLayout(group, true)
    }

    /**
     * Abstract. Callers pass false after a filterEdit save and true from saveFilterResultAsync.
     */
    fun setLayerFilterResult(
        layerId: String,
        onePixelFilterBitmap: Bitmap?,
        filterPath: String,
        filterResultPath: String,
        filterStrength: Float,
        shouldUpdateLayer: Boolean
    )

}
