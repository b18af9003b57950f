package com.calnonex.component.staticedit

import android.util.Log
import android.view.ViewGroup
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.LogUtil
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.edit.param.BitmapEditParam
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.StaticEditError
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.extension.checkAutoActions
import com.calnonex.component.staticedit.extension.dispatchParamEdit
import com.calnonex.component.staticedit.extension.dispatchParamEditNoIO
import com.calnonex.component.staticedit.extension.notifyEditError
import com.calnonex.component.staticedit.extension.startAutoProcessEffect
import com.calnonex.component.staticedit.view.EditTouchView
import com.calnonex.component.staticedit.view.RectView
import com.calnonex.component.staticedit.view.StaticModelRootView
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Edit entry point for static template layers. Per-layer state lives in getParamCenter(), and each
 * finished edit looks up the layer's next action and dispatches it, so single edits form a chain.
 */
class StaticEditComponent : IStaticEditComponent,
    StaticModelRootView.RootViewCallback, StrokeEditInterface, FilterEditInterface,
    DoubleExposEditInterface, STEditInterface, CutoutEditInterface, BgEditInterface,
    BokehEditInterface, BlurEditInterface, TextEditInterface, FloatEditInterface,
    SplitColorEditInterface, VideoSegmentInterface, TencentFaceDriverEditInterface,
    AIGCEditInterface {

    private var editState = 0

    private var touchView: EditTouchView? = null

    private var rectView: RectView? = null

    private var container: ViewGroup? = null

    private var config: IStaticEditConfig? = null

    private val logTag: String

    private var textConfigMap: Map<String, IDynamicTextConfig>? = null

    private val editProcessor: EditProcessor

    private var actionTypes = listOf<ActionType?>()

    private val paramEditCallbacks: CopyOnWriteArrayList<IParamEditCallback>


    /**
     * @param finishBlock (Boolean) -> Unit  自动处理完成后回调
     */

    override fun autoProcessEffect(finishBlock: (isSuccess: Boolean) -> Unit) {
        // A new IO scope is created on every call and nothing here cancels it, so the work
        // outlives the caller unless startAutoProcessEffect stops itself.
        CoroutineScope(Dispatchers.IO).launch { startAutoProcessEffect(finishBlock) }
    }

    private val coroutineDispatcher: ExecutorCoroutineDispatcher


    fun getTouchView(): EditTouchView? {
        return touchView
    }

    /**
     * BG Edit
     * @param layId String 图层id
     * @param bgPath String 背景图路径
     */
    override fun bgEdit(layId: String, bgPath: String, isNeedIOResult: Boolean) {
        val layerEditParams = getParamCenter().getEditParam(layId)
        // Skipped only when there is no new path and no cached bgBitmap. An empty path with a
        // cached bitmap still re-applies the cached one.
        if (bgPath.isEmpty() && layerEditParams.bgBitmap == null) {
            LogUtil.log("edit_param", "bgPath is null,start to next Action")
            dispatchParamEdit(layId, null)
            return
        }

        LogUtil.log("edit_param", "Ready to do BG")
        // Stored before the cell view and source checks, so the path is kept even when the edit
        // then fails.
        layerEditParams.bgPath = bgPath
        val cellView = getCellViewViaLayerId(layId)
        if (cellView == null) {
            notifyEditError(ActionType.BG, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val sourceBitmap = layerEditParams.sourceBitmap
        if (sourceBitmap == null || sourceBitmap.isRecycled) {
            notifyEditError(ActionType.BG, StaticEditError.SOURCE_BMP_NULL)
            return
        }

        val bgBitmap = when {
            bgPath.isEmpty() -> layerEditParams.bgBitmap
            else -> ResDecoderUtil.loadBitmap(cellView.context, bgPath)
        }
        if (!BitmapUtils.isValidBitmap(bgBitmap)) {
            LogUtil.log("edit_param", "bgBitmap is not valid,start to next Action")
            dispatchParamEdit(layId, null)
            return
        }
        // The background is scaled to the source size so both bitmaps line up pixel for pixel,
        // e.g. a 1080x1920 source gets a 1080x1920 background.
        val inputBitmap = BitmapLoader.scaleBitmap(bgBitmap, sourceBitmap.width, sourceBitmap.height)
        BitmapEditParam(
            inputBitmap,
            cellView.context,
            getTaskUid(layId),
            layId
        ).applyBitmap(sourceBitmap)

        if (!BitmapUtils.isValidBitmap(inputBitmap)) {
            LogUtil.log("edit_param", "inputBitmap is not valid,start to next Action")
            dispatchParamEdit(layId, null)
            return
        }
        applyBgLayer(getTaskUid(layId), layId, sourceBitmap, inputBitmap, isNeedIOResult) {
            // A changed task uid means a newer edit started on this layer. This stale result is
            // dropped and both bitmaps are recycled. Unlike blur and bokeh, no error is reported.
            if (it != getTaskUid(layId)) {
                BitmapUtils.recycleBitmaps(sourceBitmap, inputBitmap)
                return@applyBgLayer
            }
            val actionType = getParamCenter().getNextAction(layId, ActionType.BG)
            LogUtil.log("edit_param", "finish bgEdit,next Action ${actionType?.name}")
            // The same flag used for this edit picks the dispatch variant for the next action, so
            // the whole chain keeps one IO mode.
            if (isNeedIOResult) {
                dispatchParamEdit(layId, actionType)
            } else dispatchParamEditNoIO(layId, actionType)
        }

    }

    /**
     * 模糊编辑
     * @param layId String
     * @param blurType FaceSegmentView.BokehType
     * @param blurAlpha Int
     */
    override fun blurEdit(layId: String, blurType: FaceSegmentView.BokehType, blurAlpha: Int, isNeedIOResult: Boolean) {
        val cellView = getCellViewViaLayerId(layId)
        if (cellView == null) {
            notifyEditError(ActionType.BLUR, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val layerParams = getParamCenter().getEditParam(layId)
        val blurSourcePath = layerParams.blurSourcePath
        // Blur only reads from blurSourcePath. An empty path or a failed decode ends the chain
        // with SOURCE_BMP_NULL.
        val sourceBitmap =
            if (blurSourcePath.isNotEmpty()) ResDecoderUtil.loadBitmap(cellView.context, blurSourcePath)
            else null
        if (sourceBitmap == null) {
            notifyEditError(ActionType.BLUR, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        blurImage(
            getTaskUid(layId),
            cellView.context,
            layId,
            sourceBitmap,
            blurType,
            blurAlpha,
            isNeedIOResult
        ) {
            // A stale task uid is reported as TASK_UID_ERROR, and the next action is not
            // dispatched.
            if (it != getTaskUid(layId)) {
                notifyEditError(ActionType.BLUR, StaticEditError.TASK_UID_ERROR)
                return@blurImage
            }
            val actionType = getParamCenter().getNextAction(layId, ActionType.BLUR)
            LogUtil.log("edit_param", "finish Blur Edit,next Action ${actionType?.name}")
            if (isNeedIOResult) {
                dispatchParamEdit(layId, actionType)
            } else dispatchParamEditNoIO(layId, actionType)
        }
    }

    /**
     * 背景虚化编辑
     * @param layId String
     * @param bokenType FaceSegmentView.BokehType
     * @param bokenAlpha Float
     */
    override fun bokenEdit(layId: String, bokenType: FaceSegmentView.BokehType, bokenAlpha: Float, isNeedIOResult: Boolean) {
        val cellView = getCellViewViaLayerId(layId)
        if (cellView == null) {
            notifyEditError(ActionType.BOKEH, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val layerParams = getParamCenter().getEditParam(layId)

        // Prefers the in-memory bokeh bitmap. A missing or recycled one is reloaded from the last
        // path recorded for BOKEH.
        var sourceBitmap = layerParams.bokehBitmap
        if (sourceBitmap == null || sourceBitmap.isRecycled) {
            val path = getParamCenter().getLastEditPath(layId, ActionType.BOKEH)
            sourceBitmap = ResDecoderUtil.loadBitmap(cellView.context, path)
        }
        //判断是否有效
        if (sourceBitmap != null && !sourceBitmap.isRecycled) {
            //分割mask图获取
            val maskPath = layerParams.maskPath
            // Bokeh needs the segmentation mask. Without a decodable maskPath the edit fails
            // instead of blurring the whole image.
            val maskBmp = ResDecoderUtil.loadBitmap(cellView.context, maskPath)
            if (maskBmp == null) {
                notifyEditError(ActionType.BOKEH, StaticEditError.SOURCE_BMP_NULL)
                return
            }
            applyBokehWithMask(
                getTaskUid(layId),
                cellView.context,
                layId,
                sourceBitmap,
                maskBmp,
                bokenType,
                bokenAlpha,
                isNeedIOResult
            ) {
                if (it != getTaskUid(layId)) {
                    notifyEditError(ActionType.BOKEH, StaticEditError.TASK_UID_ERROR)
                    return@applyBokehWithMask
                }
                val actionType = getParamCenter().getNextAction(layId, ActionType.BOKEH)
                LogUtil.log(
                    "edit_param",
                    "finish bokenEdit,next Action ${actionType?.name}"
                )
                if (isNeedIOResult) {
                    dispatchParamEdit(layId, actionType)
                } else dispatchParamEditNoIO(layId, actionType)
            }
            // Returns here so the trailing SOURCE_BMP_NULL fires only when no usable source bitmap
            // was found.
            return
        }
        notifyEditError(ActionType.BOKEH, StaticEditError.SOURCE_BMP_NULL)
    }

    override fun cancelBmpEdit(layerId: String, actionType: ActionType) {
        // findEditParam may return null, unlike getEditParam. A layer with no params has nothing
        // to restore.
        val layerEditParam = getParamCenter().findEditParam(layerId)
        if (layerEditParam == null) {
            Log.d(logTag, "Force finish CancelEdit for layerEditParam is null")
            return
        }
        recoverBmpFromLastEditParam(layerId)
        layerEditParam.editing = false
        // Written back after restoring so the cleared editing flag is what later lookups see.
        getParamCenter().putEditParam(layerId, layerEditParam)
    }


    override fun cancelAIGC(
        cellView: IStaticCellView,
        action: IAction
    ) {
        // Re-runs the AIGC action under the current task uid. The result is applied only if no
        // newer task replaced it meanwhile. The empty list means no follow-up actions are queued.
        aigcEdit(getTaskUid(cellView.layerId), cellView, action) { layerId, result, taskUid ->
            if (getTaskUid(layerId) == taskUid) {
                checkAutoActions(cellView, arrayListOf(), result)
            }
        }
    }

    override fun cancelTencentFaceDriven(cellView: IStaticCellView, action: IAction) {
        tencentFaceEdit(getTaskUid(cellView.layerId), cellView, action) { layerId, result, taskUid ->
            if (getTaskUid(layerId) == taskUid) {
                checkAutoActions(cellView, arrayListOf(), result)
            }
        }
    }

    override fun cancelAdjustEdit() {
        touchView?.let {
            it.resetAdjust()
            it.release()
        }
    }

    /**
     * Each view is detached only if it still has a parent. The touch view is released and nulled
     * only in that case, so a detached touch view is kept.
     */
    override fun clearAdjustSource() {
        getRootView()?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(getRootView())
            }
        }
        touchView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(touchView)
                touchView?.release()
                touchView = null
            }
        }
        rectView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(rectView)
                rectView = null
            }
        }
    }

    /**
     *  删除 layerId 对应的参数
     */
    override fun clearLayerEditParam(layerId: String) {
        getParamCenter().removeEditParam(layerId)
    }

    /**
     *  删除 layerId 对应的 bitmap
     */
    override fun clearLayerBmpForReplace(layerId: String) {
        getParamCenter().clearBitmap(layerId)
    }

    /**
     * 清理全部默认action的资源
     */
    override fun clearResForDefaultAction() {
        // Null entries in actionTypes are skipped.
        actionTypes.forEach { it?.let { itType -> releaseActionResources(itType) } }
    }

    /**
     * 获取图层的mask结果，没有缓存时进行抠图
     * @param finishBlock (CloudResult) -> Unit
     */
    override fun checkMask(
        layerId: String,
        inputSize: Int?,
        kSizeLevel: KSizeLevel,
        finishBlock: (CloudResult) -> Unit
    ) {
        val paramStore = getParamCenter().getEditParam(layerId)
        // Cutout runs only when there is no cached mask bitmap, no mask path and no cloud path.
        // Otherwise the cached result is returned.
        if (paramStore.maskBitmap == null && paramStore.maskPath.isNullOrEmpty() && paramStore.cloudPath.isEmpty()) {
            val cellView = getCellViewViaLayerId(layerId)
            if (cellView == null) {
                getParamCenter().releaseEditParam(layerId)
                finishBlock(CloudResult(null, false, CloudErrorCode.CONTEXT_IS_NULL))
                return
            }
            val inputBitmap = cellView.uerInputBmp
            // A recycled bitmap counts as missing input.
            if (inputBitmap == null || inputBitmap.isRecycled) {
                getParamCenter().releaseEditParam(layerId)
                getParamCenter().releaseEditParam(layerId)
                finishBlock(CloudResult(null, false, CloudErrorCode.INPUT_BITMAP_IS_NULL))
                return
            }
            cutoutImage(
                cellView.context,
                layerId,
                cellView.staticElement.localImageSrcPath!!,
                inputBitmap,
                inputSize,
                kSizeLevel
            ) {
                // The in-memory mask and its path are cleared before saving. The fresh mask
                // reaches the caller only through the CloudResult.
                val editParam = getParamCenter().getEditParam(layerId)
                editParam.maskBitmap = null
                editParam.maskPath = null
                saveParamEdit(layerId, true)
                finishBlock(it)
            }

        } else {
            // paramStore was read before the release, so its maskBitmap and maskPath are still
            // usable below.
            getParamCenter().releaseEditParam(layerId)
            // A cached bitmap is preferred over decoding maskPath again.
            if (paramStore.maskBitmap != null) {
                finishBlock(CloudResult(paramStore.maskBitmap, true, null))
            } else {
                finishBlock(
                    CloudResult(
                        ResDecoderUtil.loadBitmap(context, paramStore.maskPath),
                        true,
                        null
                    )
                )
            }
        }
    }
}
