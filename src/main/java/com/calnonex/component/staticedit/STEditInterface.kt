/*
 * Default methods that run cloud art filters on a layer bitmap and keep the results in the
 * per-layer edit params held by paramCenter. Most entry points first look for a cached result
 * file, whose path save1PPath1 builds from the template id, layer id, source bitmap and filter
 * name. On a hit they fill the edit params from disk and report at once; on a miss they run the
 * filter on an IO coroutine or through getEditParamStore. applySTResult and replaceStBitmap write
 * finished results back, and loadEditParam later rebuilds the bitmaps from the stored paths.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.utils.BitmapLoader
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.lanrovo.cloudalgo.combination.CloudAlgoCombinationResult
import com.lanrovo.cloudalgo.combination.CloudCombination
import com.lanrovo.cloudalgo_face_cartoon_pic.CloudFaceCartoonPic
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.lanrovo.component.cloudalgo.filter.CloudAlgoFilter
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.ComponentConstants
import com.calnonex.component.base.component.edit.param.BokehEditParams
import com.calnonex.component.base.component.edit.param.FilterEditParams
import com.calnonex.component.base.component.edit.param.TextEditParam
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.bean.StResultParam
import com.calnonex.component.staticedit.extension.copyActionToLayerParam
import com.calnonex.component.staticedit.extension.copyActionToParam
import com.calnonex.component.staticedit.extension.getRequestParams
import com.calnonex.component.staticedit.extension.isNotParamAction
import com.calnonex.component.staticedit.extension.toActionType
import com.calnonex.component.staticedit.extension.toEditAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

interface STEditInterface : EditComponentBase {
    /**
     * Returns the bitmap stored at the cache path for this layer, source and filter name, or null
     * when save1PPath1 yields an empty path or nothing loads; a missing config falls back to an
     * empty template id.
     */
    private fun loadCachedBitmap(
        layId: String,
        sourceBitmap: Bitmap?,
        stName: String?
    ): Bitmap? {
        val saveP1Path = save1PPath1(getConfig()?.templateId ?: "", layId, sourceBitmap, stName)
        val cached = if (saveP1Path.isNotEmpty()) BitmapLoader.loadBitmap(getAppContext(), saveP1Path) else null
        return cached
    }

    fun runCombinationFilter(stName: IAction, sourceBmp: Bitmap): CloudAlgoCombinationResult? {
        // The !! throws a NullPointerException when the action maps to no ActionType, so callers
        // must pass a known action.
        val actionType = stName.toActionType()!!
        val (algoFilterType, filterPath, isCombinationFilter) = stName.getRequestParams(actionType)
        // Params are parsed only when non-empty; malformed text makes JSONObject throw a
        // JSONException.
        val paramJson = if (!TextUtils.isEmpty(stName.params)) JSONObject(stName.params) else null
        // Returns null without filtering when getConfig() is null; the filter gets a mutable
        // ARGB_8888 copy rather than the caller's bitmap.
        return getConfig()?.let {
            CloudCombination.doFilter(
                it.maskColor,
                getAppContext(),
                sourceBmp.copy(Bitmap.Config.ARGB_8888, true),
                algoFilterType,
                paramJson
            )
        }
    }

    fun runCloudFilter(stName: IAction, sourceBmp: Bitmap): CloudResult? {
        val actionType = stName.toActionType()!!
        val (algoFilterType, filterPath, isCombinationFilter) = stName.getRequestParams(actionType)

        // Picks the backend by action type: face cartoon, the combination filter for
        // AI_AND_SEGMENT, or CloudAlgoFilter for every other type.
        val cloudResult = if (actionType == ActionType.FACE_CARTOON_PIC) {
            // isNormal is true only when algoFilterType converts to 0: a type of 0 gives true, 2
            // gives false, and a null type gives false.
            val isNormal = algoFilterType?.toInt()?.equals(0) ?: false
            CloudFaceCartoonPic.doFilter(getAppContext(), sourceBmp, isNormal, false)
        } else if (actionType == ActionType.AI_AND_SEGMENT) {
            val paramJson = if (!TextUtils.isEmpty(stName.params)) JSONObject(stName.params) else null
            getConfig()?.let {
                // Unlike runCombinationFilter, this branch passes the action's path as the filter
                // argument; a null config leaves cloudResult null.
                CloudCombination.doFilter(
                    it.maskColor,
                    getAppContext(),
                    sourceBmp.copy(Bitmap.Config.ARGB_8888, true),
                    stName.path,
                    paramJson
                )
            }
        } else {
            CloudAlgoFilter.doFilter(
                getAppContext(),
                sourceBmp,
                algoFilterType,
                filterPath,
                isCombinationFilter,
                stName.cloudalgoPath
            )
        }
        return cloudResult
    }

    /**
     * Returns null when the layer has no cell view, when no bitmap is found, or when the stored
     * param is not a FilterEditParams.
     */
    fun loadEditParam(layerId: String): FilterEditParams? {
        val cellView = (getCellViewViaLayerId(layerId) ?: return null)
        val editParam = paramCenter.getLayerEditParam(layerId)
        var actionType = editParam.toEditAction().toActionType()

        // A layer with no recorded action is treated as SEGMENT when looking up its result path.
        if (actionType == null) {
            actionType = ActionType.SEGMENT
        }

        val context = cellView.getContext()
        var maskBitmap = editParam.getStBitmap()
        val resultPath = paramCenter.getResultPath(layerId, actionType)
        // A saved result file takes priority over the bitmap already held in memory; an empty path
        // keeps the in-memory one.
        if (resultPath.isNotEmpty()) {
            maskBitmap = BitmapLoader.loadBitmap(context, resultPath)
        }

        if (maskBitmap == null) return null
        editParam.setStBitmap(maskBitmap)
        val stP2Path = editParam.getStP2Path()

        // The second bitmap is loaded on its own only when its path is set, differs from the
        // result path and the action type takes params; otherwise both fields hold the same mask
        // bitmap.
        if (resultPath != stP2Path && stP2Path.isNotEmpty() && !actionType.isNotParamAction()) {
            val bgBitmap = BitmapLoader.loadBitmap(context, stP2Path)
            editParam.setStP2Bitmap(bgBitmap)
        } else {
            editParam.setStP2Bitmap(maskBitmap)
        }
        return editParam as? FilterEditParams
    }

    fun saveSTResultAsync(
        layerId: String,
        stBmp: Bitmap,
        p1Bmp: Bitmap?,
        artBmp: Bitmap?,
        sourceBmp: Bitmap,
        stName: IAction,
        postBg: Boolean = true,
        finishBlock: (() -> Unit)?
    ) { //ST 滤镜特别处理
        // Runs in a new IO-dispatched scope that this method keeps no reference to, so it returns
        // before saving ends, and finishBlock is left to launchSaveTask.
        CoroutineScope(Dispatchers.IO).launch {
            launchSaveTask(stName, postBg, this@STEditInterface, layerId, sourceBmp, stBmp, p1Bmp, artBmp, finishBlock)
        }
    }

    fun handleLayerDefaultArtFilter(
        taskUid: String?,
        bitmap: Bitmap?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        finishBlock: (String, ActionResult, String?) -> Unit,
    ) {
        // A null or recycled bitmap cannot be copied, so the action is reported as failed at once.
        if (bitmap == null || bitmap.isRecycled) {
            finishBlock(cellView.layerId, ActionResult(false, action), taskUid)
            return
        }
        // The same mutable copy serves as the cache key and, on a miss, as the filter input.
        var input = bitmap.copy(Bitmap.Config.ARGB_8888, true)

        val editParam = paramCenter.getLayerEditParam(cellView.layerId)
        val actionType =action.toActionType()!!
        val (algoFilterType, filterPath, isCombinationFilter) = action.getRequestParams(actionType)
        // The cache key uses the copied input and the filter type from getRequestParams.
        val cachedBitmap = loadCachedBitmap(cellView.layerId, input, algoFilterType)
        if (cachedBitmap != null) {
            LogUtil.d("edit_param", "ST read cache data")
            editParam.setStBitmap(cachedBitmap)
            // On a hit, the first and second paths both point at the same cached file.
            editParam.setStP1Path(save1PPath1(getConfig()?.templateId ?: "", cellView.layerId, input, algoFilterType))
            editParam.setStP2Path(save1PPath1(getConfig()?.templateId ?: "", cellView.layerId, input, algoFilterType))
            // For AI_AND_SEGMENT the reported result is a combination result built from the
            // background and mask files named by the edit params, not the cached bitmap.
            if (action.type == ActionType.AI_AND_SEGMENT.type) {
                editParam.setStP8Path(save1PPath8(getConfig()?.templateId ?: "", cellView.layerId, input, algoFilterType))
                editParam.setActionParams(action.params?:"")
                editParam.setStP9Path(save1PPath9(getConfig()?.templateId ?: "", cellView.layerId, input, algoFilterType))
                editParam.setCombinationMode(true)
                val combinationBgBitmap = BitmapLoader.loadBitmap(getAppContext(), editParam.getCombinationBgPath())
                val combinationMaskBitmap = BitmapLoader.loadBitmap(getAppContext(), editParam.getCombinationMaskPath())
                val combinationResult = CloudAlgoCombinationResult(combinationBgBitmap, combinationMaskBitmap, true, null)
                finishBlock(
                    cellView.layerId,
                    ActionResult(true, action, combinationResult),
                    taskUid
                )
            }else{
                val cloudResult = CloudResult(cachedBitmap, true, null)
                finishBlock(
                    cellView.layerId,
                    ActionResult(true, action, cloudResult),
                    taskUid
                )
            }
        } else {
            // On a miss this method returns at once, and reporting is left to
            // layerDefaultArtFilterBlock on the IO coroutine.
            CoroutineScope(Dispatchers.IO).launch {
                layerDefaultArtFilterBlock(taskUid, cellView, finishBlock, action, input, this@STEditInterface, algoFilterType)
            }
        }
    }

    /**
     * Same cache check as handleLayerDefaultArtFilter, but keyed on the uncopied source bitmap,
     * and the callback receives only the task id.
     */
    private fun runLayerFilter(
        taskUid: String?,
        context: Context,
        layId: String,
        stName: IAction,
        sourceBmp: Bitmap,
        finishBlock: (taskUid: String?) -> Unit
    ) {
        val actionType = stName.toActionType()!!
        val (algoFilterType, filterPath, isCombinationFilter) = stName.getRequestParams(actionType)
        val editParam = paramCenter.getLayerEditParam(layId)
        val cachedBitmap = loadCachedBitmap(layId, sourceBmp, algoFilterType)
        if (cachedBitmap != null) {
            editParam.setStBitmap(cachedBitmap)
            editParam.setStP1Path(save1PPath1(getConfig()?.templateId ?: "", layId, sourceBmp, algoFilterType))
            editParam.setStP2Path(save1PPath1(getConfig()?.templateId ?: "", layId, sourceBmp, algoFilterType))
            if (stName.type == ActionType.AI_AND_SEGMENT.type) {
                editParam.setStP8Path(save1PPath8(getConfig()?.templateId ?: "", layId, sourceBmp, algoFilterType))
                editParam.setActionParams(stName.params ?: "")
                editParam.setStP9Path(save1PPath9(getConfig()?.templateId ?: "", layId, sourceBmp, algoFilterType))
                editParam.setCombinationMode(true)
                editParam.setStP2Path(save1PPath1(getConfig()?.templateId ?: "", layId, sourceBmp, algoFilterType))
            }
            // On a hit, finishBlock runs synchronously on the caller's thread.
            finishBlock(taskUid)
        } else {
            LogUtil.d("edit_param", "start ST")
            // On a miss, the request goes through processText as a TextEditParam filled from the
            // action; SaveStResultCallback gets the edit param and source so it can store the
            // result.
            val textEditParam = TextEditParam(sourceBmp, context, taskUid, layId)
            textEditParam.copyActionToParam(stName, null)
            if (stName.type == ActionType.AI_AND_SEGMENT.type) {
                // For AI_AND_SEGMENT, fontSize carries the config's mask color, or
                // DEFAULT_MASK_COLOR when there is no config.
                textEditParam.fontSize = getConfig()?.maskColor ?: ComponentConstants.DEFAULT_MASK_COLOR
            }
            getEditParamStore().processText(
                textEditParam,
                SaveStResultCallback(taskUid, layId, finishBlock, editParam, this, sourceBmp, stName)
            )
        }
    }

    fun applyContainerFilter(
        taskUid: String?,
        context: Context,
        layId: String,
        stName: BokehEditParams,
        sourceBmp: Bitmap,
        finishBlock: (String?) -> Unit
    ) {
        // Converts the bokeh params to an action and reuses runLayerFilter, including its cache
        // check.
        runLayerFilter(taskUid, context, layId, stName.toEditAction(), sourceBmp, finishBlock)
    }

    fun replaceStBitmap(
        layerId: String,
        sourceBmp: Bitmap,
        stBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        val editParam = paramCenter.getLayerEditParam(layerId)
        // The path is built from the action path already stored on the layer, so the new bitmap is
        // keyed to the layer's current filter.
        val stPath1 = save1PPath1(
            getConfig()?.templateId ?: "",
            layerId,
            sourceBmp,
            editParam.getActionPath()
        )
        // The save and finishBlock are delegated to saveNewSTBmpAsync on an IO coroutine, so this
        // returns at once.
        CoroutineScope(Dispatchers.IO).launch {
            saveNewSTBmpAsync(
                stPath1,
                stBmp,
                editParam,
                sourceBmp,
                finishBlock
            )
        }
    }

    fun applySTResult(
        layId: String,
        stBmp: Bitmap,
        stAction: IAction,
        p1PicPath: String,
        actionType: ActionType,
        aiResultBean: StResultParam
    ) {
        // save action 的bitmap 到 editParam，然后保存editParam
        val editParam = paramCenter.getLayerEditParam(layId)
        editParam.copyActionToLayerParam(stAction, aiResultBean)
        LogUtil.d("edit_param", "stBmp isMutable = ${stBmp.isMutable}")
        editParam.setStBitmap(stBmp)
        editParam.setStP1Path(p1PicPath)
        // An empty p1 path sets P1 to empty but keeps the previous P2 path.
        if (p1PicPath.isNotEmpty()) {
            editParam.setStP2Path(p1PicPath)
        }
        LogUtil.d("edit_param", "editParam stP2_1Path：$p1PicPath")

        // Writes the updated edit param back to paramCenter and records the layer's action type.
        paramCenter.setLayerEditParam(layId, editParam)
        paramCenter.setLayerActionType(layId, actionType)

    }

}
