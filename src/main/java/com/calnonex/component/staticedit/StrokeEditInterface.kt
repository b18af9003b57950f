/*
 * Builds, saves and records the stroke (outline) drawn around a cell layer, keeping each layer's
 * stroke settings in the edit param that paramCenter holds for that layer id. strokeEdit runs the
 * default outline: it loads the layer's mask, asks the stroke component for a stroke image, checks
 * that the task uid is still current, then hands the result to saveStrokeResultAsync.
 * saveStrokeResultAsync writes the image on an IO coroutine, then copies the settings onto the
 * param on the main thread before calling the finish callback. applyStroke handles a chosen stroke
 * style: it turns the style into a StrokeEditParam, lets the edit param store render it, records
 * the settings, and writes the image through saveStrokeBmpAsync. In both flows, a result whose
 * task uid no longer matches the staticEditComponent's uid for the layer is reported without being
 * stored.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.utils.BitmapLoader
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Log
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.param.EditParamBase
import com.calnonex.component.base.component.edit.param.StrokeEditParam
import com.calnonex.component.staticedit.param.LayerEditParam
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.stroke.StrokeResultInfo
import com.calnonex.component.base.component.stroke.StrokeType
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every method here has a default body, and an interface holds no fields, so all per-layer state
 * lives in the params that paramCenter returns.
 */
interface StrokeEditInterface : EditComponentBase {

    // Returns the layer's edit param with its mask bitmap loaded, or null if the layer or mask is missing
    /** The stroke drawn around the cell, if it has one. */
    fun getStrokeBitmap(view: IStaticCellView): Bitmap? = view.strokeBitmap

    /** Records a finished stroke on the layer being edited: its picture and the stroke's picture. */
    fun saveStrokeData(img: String, strokePath: String) {
        // The save path is used as the layer key for paramCenter.
        val layerId = getSavePath()
        val editParam = paramCenter.getEditParam(layerId)
        // Only the paths are recorded here; no file is written.
        editParam.setP2_1Path(img)
        editParam.strokePath = strokePath
        // Marks the action through setLayerActionType, while saveStrokeResultAsync uses
        // recordActionType.
        paramCenter.setLayerActionType(layerId, ActionType.OUTLINE)
    }

    /** The base picture with the stroke drawn over it, scaled to the base's size. */
    fun mergeStrokeBitmaps(baseMap: Bitmap, strokeMap: Bitmap?): Bitmap {
        // Copying to a mutable ARGB_8888 bitmap leaves baseMap untouched and gives Canvas a bitmap
        // it can draw into.
        val result = baseMap.copy(Bitmap.Config.ARGB_8888, true)
        // A null source rect takes the whole stroke, and the destination rect is the full result,
        // so the stroke is stretched to fit. For example, a 500x500 stroke over a 1000x800 base is
        // drawn at 1000x800. A null strokeMap returns a plain copy.
        if (strokeMap != null) Canvas(result).drawBitmap(strokeMap, null, Rect(0, 0, result.width, result.height), null)
        return result
    }

    /**
     * Returns null when no cell view matches the layer id or no mask can be found. Otherwise the
     * returned param carries a mask that is not recycled.
     */
    fun getStrokeEditParam2(layerId: String): LayerEditParam? {
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val editParam = paramCenter.getEditParam(layerId)
        val context = cellView.getContext()
        var maskBitmap = editParam.getMaskBitmap()
        // A recycled bitmap can't be drawn, so the mask is reloaded from maskPath.
        if (maskBitmap == null || maskBitmap.isRecycled) {
            maskBitmap = BitmapLoader.loadBitmap(context, editParam.maskPath)
        }
        if (maskBitmap == null) {
            return null
        }
        val strokeEditParam = paramCenter.getEditParam(layerId)
        // Stores the loaded mask on the param, so the next call can reuse it instead of loading it
        // again.
        strokeEditParam.setMaskBitmap(maskBitmap)
        return strokeEditParam
    }

    /**
     * Turns a stored stroke type code into a StrokeType. Codes 0 to 4 map in order, and any other
     * code, such as 7 or -1, becomes NONE.
     */
    private fun mapStrokeType(type: Int): StrokeType {
        return when (type) {
            0 -> StrokeType.NONE
            1 -> StrokeType.DEFAULT
            2 -> StrokeType.S01
            3 -> StrokeType.S02
            4 -> StrokeType.S03
            else -> StrokeType.NONE
        }
    }

    /**
     * Runs on a new IO scope. If needSave is set and the bitmap is valid, the PNG is written
     * first. Then, on Main, the param is filled from strokeResultInfo, updated, marked OUTLINE,
     * and finishBlock is called on the main thread.
     */
    fun saveStrokeResultAsync(
        layerId: String,
        strokeResultInfo: StrokeResultInfo,
        bitmap: Bitmap?,
        needSave: Boolean = true,
        finishBlock: (() -> Unit)?
    ) {
        LogUtil.debug("edit_param", "save Stroke Result")
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            if (needSave) {
                bitmap?.let {
                    // The await makes the file write finish before the Main block runs, so
                    // strokePath is set before updateEditParam.
                    async {
                        if (BitmapUtils.isValid(bitmap)) {
                            val editParam = paramCenter.getEditParam(layerId)
                            // The millisecond timestamp gives each save a new name. No separator
                            // is added, so the name is joined directly onto what getThumbSaveDir
                            // returns.
                            val thumbPath =
                                "${getThumbSaveDir()}thumb_stroke_${System.currentTimeMillis()}.png"
                            editParam.strokePath = thumbPath
                            saveBitmap(bitmap, thumbPath)
                        }
                    }.await()
                }
            }
            withContext(Dispatchers.Main) {
                val editParam = paramCenter.getEditParam(layerId)
                editParam.setStrokeBitmap(bitmap)
                // Null fields fall back to defaults: the white color string, width 10, scale 1,
                // outer width 0, resource index -1, and type code 0, which maps to NONE.
                editParam.setStrokeRes(
                    strokeResultInfo.strokeRes ?: "#FFFFFF"
                )
                editParam.setStrokeWidth(
                    strokeResultInfo.strokeWidth ?: 10f
                )
                editParam.setStrokeScale(
                    strokeResultInfo.strokeScale ?: 1.0f
                )
                editParam.setStrokeOutWidth(
                    strokeResultInfo.strokeOutWith ?: 0.0f
                )
                editParam.setStrokeOutlinePath(
                    strokeResultInfo.strokeOutLine
                )
                editParam.rootPath = strokeResultInfo.rootPath
                editParam.setStrokeRes(
                    strokeResultInfo.strokeRes ?: "#FFFFFF"
                )
                editParam.setStrokeResIndex(
                    strokeResultInfo.strokeResIndex ?: -1
                )
                // With no bitmap, the param keeps no stroke file path.
                if (bitmap == null) {
                    editParam.strokePath = ""
                }
                editParam.setStrokeType(mapStrokeType(strokeResultInfo.strokeType ?: 0))
                paramCenter.updateEditParam(layerId, editParam)
                paramCenter.recordActionType(layerId, ActionType.OUTLINE)
                finishBlock?.invoke()
            }
        }
    }

    /**
     * The param is fetched when the method is called. Its strokePath is set on Main only after the
     * PNG has been written, and then finishBlock runs.
     */
    fun saveStrokeBmpAsync(
        layerId: String,
        strokeBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        val editParam = paramCenter.getEditParam(layerId)
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val thumbPath = getThumbSaveDir()
            LogUtil.debug("edit_param", "save stroke isFromMyStory?=${this@StrokeEditInterface.isFromMyStory()}")
            val strokeThumbPath =
                "${thumbPath}thumb_stroke_${System.currentTimeMillis()}.png"
            saveBitmap(strokeBmp, strokeThumbPath)
            withContext(Dispatchers.Main) {
                // The path is recorded on the main thread once the file is written.
                editParam.strokePath = strokeThumbPath
                finishBlock.invoke()
            }
        }
    }

    /**
     * finishBlock receives the layer id, an ActionResult with true only when a stroke was rendered
     * and saved, and the caller's taskUid.
     */
    fun strokeEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        actions: java.util.ArrayList<IAction>,
        action: IAction,
        finishBlock: (String, ActionResult, String?) -> Unit
    ) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            // The !! throws inside the coroutine if the factory has no stroke component.
            val strokeComponent = ComponentFactory.getInstance().strokeComponent!!
            // A null or empty action.path gives "/outline/outline.json", and "abc" gives
            // "/outline/abc.json".
            val outlinePath =
                if (action.path.isNullOrEmpty()) "/outline/outline.json" else "/outline/${action.path!!}.json";
            val strokeEditParam = this@StrokeEditInterface.getStrokeEditParam2(cellView.layerId)
            // Uses the param's mask if it is still live; otherwise the mask is loaded from
            // maskPath.
            val maskBmp = strokeEditParam?.run {
                getMaskBitmap()?.takeIf { !it.isRecycled } ?: BitmapLoader.loadBitmap(cellView.getContext(), maskPath)
            }

            when {
                // Both missing-data branches report failure right away, without rendering.
                strokeEditParam == null -> {
                    Log.d("edit_param", "strokeEditParam is null,finish default stroke edit")
                    finishBlock.invoke(cellView.layerId, ActionResult(false, action), taskUid)
                }

                maskBmp == null -> {
                    Log.d("edit_param", "maskBmp is null,finish default stroke edit")
                    finishBlock.invoke(cellView.layerId, ActionResult(false, action), taskUid)
                }

                else -> {
                    strokeComponent.createStrokeBitmap(
                        maskBmp, cellView.getContext(), cellView.rootPath, outlinePath
                    ) { strokeBitmap ->
                        if (taskUid != ComponentFactory.getInstance().staticEditComponent!!.getTaskUid(cellView.layerId)) {
                            // A changed task uid means a newer edit replaced this one, so the
                            // result is reported as failed and nothing is saved.
                            finishBlock.invoke(cellView.layerId, ActionResult(false, action), taskUid)
                        } else {
                            getCoroutineScope().launch {
                                if (strokeBitmap != null) {
                                    // The type code comes from StrokeType.DEFAULT's ordinal, and
                                    // the outline and root paths are set next. Fields left null
                                    // take saveStrokeResultAsync's defaults.
                                    val strokeResultInfo = StrokeResultInfo(
                                        StrokeType.DEFAULT.ordinal,
                                        null,
                                        true,
                                        null,
                                        null
                                    )
                                    strokeResultInfo.strokeOutLine = outlinePath
                                    strokeResultInfo.rootPath = cellView.rootPath
                                    // needSave stays true, so the stroke is written to a file, and
                                    // success is reported only after the main-thread update.
                                    saveStrokeResultAsync(
                                        cellView.layerId,
                                        strokeResultInfo,
                                        strokeBitmap
                                    ) {
                                        finishBlock.invoke(cellView.layerId, ActionResult(true, action), taskUid)
                                    }
                                } else {
                                    Log.d("edit_param", "strokeBitmap is null,finish default stroke edit")
                                    finishBlock.invoke(cellView.layerId, ActionResult(false, action),
                                        taskUid
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A strokeRes containing "#" is parsed as a color, so "#FF0000" sets the color and leaves no
     * mask. Any other non-empty value is decoded as a mask image. An empty value keeps the color
     * -1 with no mask. Color.parseColor throws on a malformed color string.
     */
    fun applyStroke(
        text: String?,
        layId: String,
        strokeType: StrokeType,
        strokeRes: String,
        strokeWith: Float,
        strokeScale: Float?,
        outWidth: Float?,
        outlinePath: String?,
        rootPath: String,
        maskBmp: Bitmap,
        context: Context,
        finishBlock: (String) -> Unit
    ) {
        val editParam = paramCenter.getEditParam(layId)
        var strokeColor = -1
        var strokeMask: Bitmap? = null
        if (strokeRes.contains("#")) {
            strokeColor = Color.parseColor(strokeRes)
        } else if (strokeRes.isNotEmpty()) {
            strokeMask = BitmapUtils.decodeBitmap(context, strokeRes, false)
        }
        // The render request is built from the mask, context, text and layer id; the settings
        // below are applied before it is processed.
        val strokeEditParam = StrokeEditParam(maskBmp, context, text, layId)
        with(strokeEditParam) {
            applyType(strokeType)
            applyColorInt(strokeColor)
            applyMask(strokeMask)
            applySize(strokeWith)
            applyOpacity(strokeScale ?: 1.0f)
            applyWidth(strokeWith)
            applyColor(outlinePath)
            applyLabel(rootPath)
        }
        getEditParamStore().processStroke(strokeEditParam) { bitmap, taskUid ->
            if (taskUid != ComponentFactory.getInstance().staticEditComponent!!.getTaskUid(layId)) {
                // For a superseded task, the rendered bitmap is freed and the param is left
                // unchanged, but the caller is still notified with the uid.
                BitmapUtils.recycleBitmap(bitmap)
                finishBlock.invoke(taskUid)
            } else {
                // Null scale and outer width are recorded as 1 and 0, matching the defaults in
                // saveStrokeResultAsync.
                editParam.setStrokeBitmap(bitmap)
                editParam.setStrokeRes(strokeRes)
                editParam.setStrokeWidth(strokeWith)
                editParam.setStrokeScale(strokeScale ?: 1.0f)
                editParam.setStrokeOutWidth(outWidth ?: 0.0f)
                editParam.setStrokeOutlinePath(outlinePath)
                editParam.rootPath = rootPath
                editParam.setStrokeType(strokeType)
                // The param is stored before the image is saved. saveStrokeBmpAsync then sets the
                // stroke path on this same object on the main thread.
                paramCenter.updateEditParam(layId, editParam)
                // The file is written only for a non-null bitmap. In both branches, finishBlock
                // runs last.
                if (bitmap != null) {
                    saveStrokeBmpAsync(layId, bitmap) { finishBlock.invoke(taskUid) }
                } else {
                    LogUtil.e("edit_param", "Stroke result bmp is null!")
                    finishBlock.invoke(taskUid)
                }
            }
        }
    }
}
