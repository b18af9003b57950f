package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import com.lanrovo.facedetect.FaceDetectEngine
import com.cydelor.common.utils.LogUtil
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.FloatSource
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.res.Res
import com.calnonex.component.staticedit.extension.buildAction
import com.calnonex.component.staticedit.extension.getLayerResults
import com.calnonex.component.staticedit.extension.isFaceRequiredType
import com.calnonex.component.staticedit.extension.runActionList
import com.calnonex.component.staticedit.view.EditTouchView
import com.calnonex.component.staticedit.view.RectView
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.calnonex.component.staticedit.view.StaticModelRootView
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StaticEditComponent : IStaticEditComponent,
    StaticModelRootView.RootViewCallback,
    StrokeEditInterface,
    FilterEditInterface,
    DoubleExposEditInterface,
    STEditInterface,
    CutoutEditInterface,
    BgEditInterface,
    BokehEditInterface,
    BlurEditInterface,
    TextEditInterface,
    FloatEditInterface,
    SplitColorEditInterface,
    VideoSegmentInterface,
    TencentFaceDriverEditInterface,
    AIGCEditInterface {
    private val logTag = javaClass.simpleName

    private lateinit var coroutineScope: CoroutineScope

    // 编辑调整参数的管理
    private lateinit var editParamStore: EditProcessor

    // 手势调节view
    private var touchView: EditTouchView? = null

    private var rectView: RectView? = null

    // 调整数值的回调
    private var editCallback: IStaticEditCallback? = null

    // 编辑完成回调
    private var displayCallback: ((Boolean) -> Unit)? = null

    // 每个图层待执行的编辑项数
    private var indexMap = mutableMapOf<String, Int>()

    // 线程池
    private var executor: ExecutorService? = null

    // 参数调节的自定义回调
    private val paramEditCallbacks = CopyOnWriteArrayList<IParamEditCallback>()

    private var callback: (() -> Unit)? = null

    private var bgColor = 0

    fun setCellIndex(cellIndex: Int) {
        this.bgColor = cellIndex
    }

    override fun releaseAllStaticCellView(layerId: String?) {
        // Outside story templates nothing is released and the edit params stay. rootView must be
        // set here.
        if (isStoryTemplate()) {
            val count = rootView!!.childCount
            if (count > 0) {
                for (i in 0 until count) {
                    val v = rootView!!.getChildAt(i)
                    if (v is StaticModelCellView) {
                        val tmp = v
                        // A cell is kept when it is the given layer or appears among that layer's
                        // translation-type or image-type views. A null layerId releases every
                        // cell.
                        var needRemain = layerId == tmp.layerId
                        val translationViews = tmp.translationTypeLayerViews
                        val imgViews = tmp.imgTypeLayerViews
                        layerId?.run {
                            getCellViewViaLayerId(layerId)?.translationTypeLayerViews?.forEach {
                                if (it.layerId == tmp.layerId) {
                                    needRemain = true
                                }
                            }
                            getCellViewViaLayerId(layerId)?.imgTypeLayerViews?.forEach {
                                if (it.layerId == tmp.layerId) {
                                    needRemain = true
                                }
                            }
                        }
                        if (!needRemain) {
                            LogUtil.logD(logTag, "release layer:" + tmp.layerId)
                            tmp.releaseElement()
                            tmp.releaseBitmap()
                            // Of the views attached to a released cell, only BG and COPY ones are
                            // released.
                            translationViews.forEach { item ->
                                if (item.viewType == CellTypeEnum.BG.viewType
                                    || item.viewType == CellTypeEnum.COPY.viewType
                                ) {
                                    item.releaseElement()
                                    item.releaseBitmap()
                                }
                            }
                            imgViews.forEach { item ->
                                if (item.viewType == CellTypeEnum.BG.viewType
                                    || item.viewType == CellTypeEnum.COPY.viewType
                                ) {
                                    item.releaseElement()
                                    item.releaseBitmap()
                                }
                            }
                        }
                    }
                }
            }
            // Edit params are cleared only after every cell has been checked.
            getParamCenter().clearEditParams()
        }
    }

    override fun releaseEditParamP2_1() {
        getParamCenter().releaseP2_1()
    }

    override fun releaseLayerBitmap(layerId: String?) {
        val layers = rootView?.getModelCells()
        // With a null layerId, or no cell for it, needRemain is null, so the check below is never
        // true and no bitmap is released.
        val needRemain = if (layerId == null) null else getCellViewViaLayerId(layerId)?.imgTypeLayerIds
        layers?.forEach {
            // FLOAT and STATIC cells always keep their bitmaps. Others are released unless they
            // are the given layer or one of its image-type layers.
            if (it.viewType != CellTypeEnum.FLOAT.viewType && it.viewType != CellTypeEnum.STATIC.viewType
                && (needRemain?.contains(it.layerId) == false && (layerId == null || it.layerId != layerId))
            ) {
                it.releaseBitmap()
            }
        }
    }

    override fun releaseLayerBitmapViaLayerId(layerId: String) {
        val cellView = getCellViewViaLayerId(layerId)
        cellView?.imgTypeLayerViews?.forEach { item ->
            if (item.viewType != CellTypeEnum.FLOAT.viewType && item.viewType != CellTypeEnum.STATIC.viewType){
                item.releaseBitmap()
            }
        }
        cellView?.releaseBitmap()
    }

    /**
     * The root view is recycled before the reference to it is dropped.
     */
    override fun releaseView() {
        rootView?.recycle()
        setRootView(null)
    }

    override fun removeEditParamCallback(callbackI: IParamEditCallback) {
        this.paramEditCallbacks.remove(callbackI)
    }

    override fun removeStEdit(layId: String) {
        val param = getStEditParam(layId)
        // These lines reset the face fields to their cleared defaults, with auto_match set back to
        // true. If the layer has no param, only the save and the view update run.
        param?.face_id = ""
        param?.skin_id = ""
        param?.hair_id = ""
        param?.gender = ""
        param?.age = ""
        param?.emotion = ""
        param?.modId = ""
        param?.face_enabled = false
        param?.beauty_enabled = false
        param?.auto_match = true
        param?.multi_face = false
        param?.template_data = ""
        param?.match_source_path = ""
        param?.result_path = ""
        saveParamEdit(layId, true)
        // rootView must be set. The view update runs on the main thread after the params are
        // saved.
        val cellView = rootView!!.findCellViewByLayerId(layId)
        getScope().launch(Dispatchers.Main) {
            removeStEditCoroutine(cellView, this@StaticEditComponent, layId)
        }
    }

    override fun replaceFloatSource(newSource: FloatSource, layerId: String, mirror: Boolean) {
        runFloatAction(newSource, layerId, mirror)
    }

    override fun resetEditableMediaLayerViaId(layerId: String) {
        rootView?.resetMediaLayer(layerId)
    }

    override fun resetTouchViewPivot(view: View) {
        touchView?.resetPivot(view)
    }

    override fun retryActions(layerId: String, finishBlock: (success: Boolean) -> Unit) {
        // Each call replaces the previous finish callback, and every path below reports through
        // it.
        displayCallback = finishBlock
        Log.d(logTag, "retryProcessEffect")
        val cellView = rootView?.findCellViewByLayerId(layerId)
        // A missing cell is reported as success, posted through the scope rather than invoked
        // inline.
        if (cellView == null) {
            getScope().launch { displayCallback?.invoke(true) }
            return
        }
        prepareActionCells(cellView)
        val actions = ArrayList<IAction>()
        val sourceTempList = ArrayList<ActionResult>()
        val tmpList = getLayerResults(layerId)
        if (tmpList.isNullOrEmpty().not()) {
            sourceTempList.addAll(tmpList!!)
        }
        // 去掉开头连续执行成功的动作
        val iterator = sourceTempList.iterator()
        while (iterator.hasNext()) {
            if (!iterator.next().success) {
                break
            }
            iterator.remove()
        }
        // 构建需要恢复执行的动作列表
        for (tmp in sourceTempList) {
            actions?.add(tmp.action)
            // Face presence is recomputed from the layer's P2_1 bitmap for each action that needs
            // a face. If that bitmap is absent, the previous hasFace value stays.
            if (tmp.action.type!!.isFaceRequiredType() || tmp.action.needFace == true) {
                val pureCover = getLayerP2_1BmpViaId(cellView.layerId)
                if (pureCover != null) {
                    cellView.hasFace = FaceDetectEngine.detectFace(config2?.getContext(), pureCover).faceCount > 0
                }
            }
        }

        // 步数计数
        indexMap[layerId] = actions.size
        // indexMap now holds the number of steps left to run, which is 2 in the example above.
        if (actions.isNullOrEmpty().not()) {
            generateTaskUid(layerId)
            runActionList(getCellViewViaLayerId(layerId)!!, actions!!)
        }else{
            // An empty retry list also counts as success.
            getScope().launch { displayCallback?.invoke(true) }
        }
    }

    override fun saveAdjustEdit() {
        touchView?.saveAdjust()
    }

    override fun saveBackgroundResult(
        layerId: String,
        frontBmp: Bitmap,
        newBackground: Bitmap,
        finishBlock: (() -> Unit)?
    ) {
        val taskUid = getTaskUid(layerId)
        handleAllBgEdit(taskUid, layerId, frontBmp, newBackground, true) { finishBlock?.invoke() }
    }

    override fun saveBeautyResult(
        layerId: String,
        beautyLevel: Float,
        smoothLevel: Float,
        beautyBitmap: Bitmap,
        finishBlock: (() -> Unit)?
    ) {
        val cellView = rootView!!.findCellViewByLayerId(layerId)
        // This runs in GlobalScope, so it is not tied to getScope() and is not cancelled with it.
        GlobalScope.launch {
            saveBeautyResultCoroutine(cellView, beautyBitmap, this@StaticEditComponent, finishBlock)
        }
    }

    override fun saveBlurResult(
        layerId: String,
        blurType: FaceSegmentView.BokehType,
        blurLevel: Float,
        blurBitmap: Bitmap,
        isNeedRecord: Boolean,
        finishBlock: (() -> Unit)?,
    ) {
        applyBlurResult(layerId, blurType, blurLevel, blurBitmap) { finishBlock?.invoke() }
    }

    override fun saveBokehResult(
        layerId: String,
        blurType: FaceSegmentView.BokehType,
        bokehLevel: Float,
        blurBitmap: Bitmap,
        maskBmp: Bitmap,
        isNeedRecord: Boolean,
        finishBlock: (() -> Unit)?,
    ) {
        applyBokehResult(layerId, blurType, bokehLevel, blurBitmap, maskBmp, isNeedRecord) { finishBlock?.invoke() }
    }

    override fun saveCombinationBmpResult(
        layerId: String,
        combinationSourceBmp: Bitmap,
        combinationMaskBmp: Bitmap,
        combinationBmp: Bitmap,
        sourceBmp: Bitmap,
        combinationName: String,
        combinationParams: String,
        isNeedRecord: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        saveSTResultAsync(
            layerId, combinationBmp, combinationSourceBmp, combinationMaskBmp, sourceBmp, buildAction(
                ActionType.AI_AND_SEGMENT, ActionType.AI_AND_SEGMENT.type, combinationParams = combinationParams
            ), isNeedRecord
        ) {
            // The cell is looked up again once the result is saved. If it no longer exists,
            // finishBlock runs directly.
            val cellView = getCellViewViaLayerId(layerId)
            if (cellView != null) {
                getScope().launch {
                    combinationResultCoroutine(cellView, combinationBmp, finishBlock, this@StaticEditComponent)
                }
            } else {
                finishBlock?.invoke()
            }
        }
    }

    override fun saveEditParamsToJson(editPath: String, actionPath: String): Pair<String, String> {
        // 在文件名中添加 "edit_param"
        val paramFilePath = "${editPath}_edit_param.json"
        val actionFilePath = "${editPath}_edit_action.json"
        getParamCenter().saveEditParams(paramFilePath)
        getParamCenter().saveEditActions(actionFilePath)
        return Pair(paramFilePath, actionFilePath)
    }

    override fun saveFilterResult(
        layerId: String,
        filterPath: String,
        filterLevel: Float,
        filterBitmap: Bitmap,
        isNeedRecord: Boolean,
        finishBlock: (() -> Unit)?,
    ) {
        applyFilterAsync(layerId, filterPath, filterLevel, filterBitmap, isNeedRecord) { finishBlock?.invoke() }
    }

    override fun saveMakeupResult(
        layerId: String,
        res: Res?,
        makeupLevel: Float,
        makeupBitmap: Bitmap,
        finishBlock: (() -> Unit)?
    ) {
        val cellView = rootView!!.findCellViewByLayerId(layerId)
        // This runs in GlobalScope, so it is not tied to getScope() and is not cancelled with it.
        GlobalScope.launch {
            saveMakeupResultCoroutine(cellView, makeupBitmap, this@StaticEditComponent, finishBlock)
        }
    }

}
