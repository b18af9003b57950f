package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import com.calnonex.component.base.LayerData
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.StaticEditError
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.stroke.StrokeType
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.extension.dispatchParamEdit
import com.calnonex.component.staticedit.extension.dispatchParamEditNoIO
import com.calnonex.component.staticedit.extension.getLayerCachePath
import com.calnonex.component.staticedit.extension.notifyEditError
import com.calnonex.component.staticedit.extension.toActionType
import com.calnonex.component.staticedit.view.EditTouchView
import com.calnonex.component.staticedit.view.RectView
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.calnonex.component.staticedit.view.StaticModelRootView
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// Part of the static edit component: starts AIGC actions and stroke edits, background changes, text updates, and the selected-layer handling that refreshes cell views and the touch and rect overlays.
class StaticEditComponent : IStaticEditComponent, StaticModelRootView.RootViewCallback,
    StrokeEditInterface, FilterEditInterface, DoubleExposEditInterface, STEditInterface,
    CutoutEditInterface, BgEditInterface, BokehEditInterface, BlurEditInterface,
    TextEditInterface, FloatEditInterface, SplitColorEditInterface, VideoSegmentInterface,
    TencentFaceDriverEditInterface, AIGCEditInterface {



    private var selectionCallback: ((Boolean) -> Unit)? = null

    private var executor: ExecutorService? = null

    private lateinit var coroutineScope: CoroutineScope

    private val editParamStore = EditProcessor()

    private var editCallback: IStaticEditCallback? = null

    // AIGC视图中，用于区分需要处理的视图以及类型
    private var actionTypes = mutableListOf<ActionType>()

    // 记录待处理AIGC的视图layerId
    private lateinit var actionStates: ConcurrentHashMap<String, Boolean>

    private var touchView: EditTouchView? = null
    private var rectView: RectView? = null
    override var dynamicTextConfigs: List<IDynamicTextConfig> = emptyList()

    /**
     * Marks the layer as pending (false) before the async work starts; the completion callback
     * flips it to true. Action types are recorded once each, so repeated jobs of the same type add
     * no duplicates.
     */
    override fun startAIGCByJobId(jobId: String, cellView: IStaticCellView, action: IAction) {
        generateTaskUid(cellView.layerId)
        actionStates[cellView.layerId] = false
        val type = action.toActionType()
        if (type != null && !actionTypes.contains(type)) {
            actionTypes.add(type)
        }
        CoroutineScope(Dispatchers.Main).launch {
            val job = async(Dispatchers.IO) {
                val editParam = getParamCenter().getLayerEditParam(cellView.layerId)
                // Decoding runs on the IO dispatcher. A null decode result throws here, and the
                // exception surfaces at await, so runAigcAction is not reached.
                decodeLayerBitmap(cellView.context, editParam.inputBmpPath)!!
            }
            val bitmap = job.await()
            // The task uid is read after generateTaskUid above, so the action carries the uid
            // created for this job.
            runAigcAction(
                jobId,
                getTaskUid(cellView.layerId),
                bitmap,
                getLayerCachePath(getContext()!!, cellView.layerId),
                cellView,
                action,
                getListener()
            ) { _, _, _ ->
                actionStates[cellView.layerId] = true
            }
        }
    }

    override fun strokeEdit(
        layId: String, strokeType: StrokeType, strokeRes: String, width: Float, offsetX: Float?,
        offsetY: Float?, color: String?, rootPath: String, isNeedIOResult: Boolean
    ) {
        val cellView = getCellViewViaLayerId(layId)
        if (cellView == null) {
            notifyEditError(ActionType.OUTLINE, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val editParam = getParamCenter().getLayerEditParam(layId)
        // An empty input path skips decoding, and a null or recycled bitmap falls through to the
        // SOURCE_BMP_NULL error below.
        val bitmap = if (editParam.inputBmpPath.isEmpty()) null
        else decodeLayerBitmap(cellView.context, editParam.inputBmpPath)
        if (bitmap != null && !bitmap.isRecycled) {
            applyStrokeStyle(
                getTaskUid(layId), layId, strokeType, strokeRes, width, offsetX, offsetY, color,
                rootPath, bitmap, cellView.context
            ) { taskUid ->
                if (taskUid != getTaskUid(layId)) {
                    // A callback whose task uid no longer matches the layer's current uid belongs
                    // to a superseded stroke task, so its result is dropped and reported as an
                    // error instead of being dispatched.
                    notifyEditError(ActionType.OUTLINE, StaticEditError.TASK_UID_ERROR)
                    return@applyStrokeStyle
                }
                val type = getParamCenter().resolveActionType(layId, ActionType.OUTLINE)
                // isNeedIOResult chooses between the dispatch variant with IO and the one without;
                // the action type is resolved per layer before either runs.
                if (isNeedIOResult) {
                    dispatchParamEdit(layId, type)
                } else {
                    dispatchParamEditNoIO(layId, type)
                }
            }
            return
        }
        notifyEditError(ActionType.OUTLINE, StaticEditError.SOURCE_BMP_NULL)
    }

    override fun updateRectBorderWidth(width: Int) {
        rectView?.setBorderWidth(width)
    }

    override fun updateRectColor(color: Int) {
        rectView?.setBorderColor(color)
    }

    override fun updateSelectedLayer(layerData: LayerData) {
        // For story templates, the selected cell and its BG and COPY layer views get their params
        // and bitmaps restored. Every other cell view not linked to the selection has its elements
        // and bitmaps released.
        if (isStoryTemplate()) {
            val cellView = getCellViewViaLayerId(layerData.id)
            if (cellView != null) {
                getParamCenter().restoreLayerParam(cellView.context, cellView.layerId)
                cellView.recoverBitmap()
                cellView.translationTypeLayerViews.forEach {
                    if ((it.viewType == CellTypeEnum.BG.viewType)||
                        (it.viewType == CellTypeEnum.COPY.viewType)) {
                        it.recoverBitmap()
                    }
                }

                cellView.imgTypeLayerViews.forEach {
                    if ((it.viewType == CellTypeEnum.BG.viewType)||
                        (it.viewType == CellTypeEnum.COPY.viewType)) {
                        it.recoverBitmap()
                    }
                }

            }


            // Throws if the root view is null.
            var childCount = getRootView()!!.childCount

            if (childCount > 0) {
                for (i in 0 until childCount) {
                    val view = getRootView()!!.getChildAt(i)
                    if (view is StaticModelCellView) {
                        // When no cell view matches the selected id, nothing is released.
                        cellView?.let { it ->
                            val keepLayers = mutableListOf<IStaticCellView>()
                            keepLayers.addAll(it.translationTypeLayerViews)
                            // A view is kept if it is the selected cell or appears among the
                            // selected cell's translation or image layer views.
                            var keepEdit = view.layerId == cellView.layerId
                            keepLayers.forEach { layerView ->
                                if (layerView.layerId == view.layerId) {
                                    keepEdit=true
                                }
                            }
                            cellView.imgTypeLayerViews.forEach { layerView ->
                                if (layerView.layerId == view.layerId) {
                                    keepEdit=true
                                }
                            }
                            if(!keepEdit){
                                view.releaseElement()
                            view.releaseBitmap()
                            view.translationTypeLayerViews.forEach {
                                if ((it.viewType == CellTypeEnum.BG.viewType)||
                                    (it.viewType == CellTypeEnum.COPY.viewType)) {
                                    it.releaseElement()
                                    it.releaseBitmap()
                                }
                            }
                            view.imgTypeLayerViews.forEach {
                                if ((it.viewType == CellTypeEnum.BG.viewType)||
                                    (it.viewType == CellTypeEnum.COPY.viewType)) {
                                    it.releaseElement()
                                    it.releaseBitmap()
                                }
                            }}

                        }
                    }
                }
            }
        }
        // The touch overlay is shown for every selection; the DYTEXT branch hides it again.
        touchView?.bringToFront()
        touchView?.visibility = View.VISIBLE
        var keepLayers: List<IStaticCellView> = emptyList()
        if (layerData.type == CellTypeEnum.FRONT.viewType
            || layerData.type == CellTypeEnum.FLOAT.viewType) {
            setCurrentLayerId(layerData.id)
            val translationTypeLayerViews = getCellViewViaLayerId(layerData.id)
            enableLayerViaId(layerData.id, false)
            if (translationTypeLayerViews != null) {
                if(translationTypeLayerViews.viewType==CellTypeEnum.FRONT.viewType){
                    // For FRONT, the edit list is the selected view first, followed only by its BG
                    // and COPY translation layers. FLOAT passes all of its translation layer views
                    // and sets the flag to true.
                    val temp = translationTypeLayerViews.translationTypeLayerViews.filter { it.viewType==CellTypeEnum.BG.viewType ||
                            it.viewType==CellTypeEnum.COPY.viewType
                    }.toMutableList()
                    temp.add(0,translationTypeLayerViews)
                    keepLayers = temp
                    getTouchView()?.setEditLayers(translationTypeLayerViews.layerId, temp,false)
                }else{
                    keepLayers = translationTypeLayerViews.translationTypeLayerViews
                    getTouchView()?.setEditLayers(translationTypeLayerViews.layerId, keepLayers, true)

                }
                var layerRect: Rect? = null
                layerRect =
                    if (translationTypeLayerViews.viewType == CellTypeEnum.FRONT.viewType) {
                        getLayerScreenRect(layerData.id)
                    } else {
                        getLayerBitmapRect(layerData.id)
                    }
                if (layerRect != null) {
                    refreshLayerRect(layerRect)
                    getTouchView()?.setLayerRect(layerRect)
                }
            }
            touchView?.setRectCallback { rect ->
                getCurrentEditCellView()?.let {
                    if (it.getLayer().type == "image") {
                        val rect = getLayerScreenRect(it.layerId!!)
                        refreshLayerRect(rect!!)
                    } else {
                        refreshLayerRect(rect)
                    }
                }
                refreshLayerRect(rect)
            }
            val keepLayerIds = mutableListOf<String>()
            for (view in keepLayers) {
                keepLayerIds.add(view.layerId)
            }
            // 如果点击的是DyText，则将除当前dyText之外的其余dyText设置为非编辑状态
        } else if (layerData.type == CellTypeEnum.DYTEXT.viewType) {
            // 隐藏
            touchView?.visibility = View.GONE
            // All dynamic text views are taken out of edit and touch handling first, so that only
            // the selected one ends up editable. This throws if no dynamic text view has the given
            // id.
            getRootView()?.let { root ->
                root.dyTextViews.forEach {
                    it?.setInEdit(false)
                    it?.setHandleTouch(false)
                }
                val selectedView = root.getDyTextView(layerData.id)
                selectedView?.setInEdit(true)
                selectedView?.setHandleTouch(true)
                refreshLayerRect(selectedView!!.getBorderRectOnScreen())
            }
        }

    }

    fun setExecutorService(executorService: ExecutorService?) {
        executor = executorService
    }

    override fun updateDyTextLayer(layerId: String, editConfig: IDynamicTextConfig) {
        setTextConfig(layerId,editConfig)
    }

    override fun updateAeTextView(aetext: String, layerId: String) {
        getRootView()?.aeTextViews?.forEach {
            if (it.aeTextLayer?.id == layerId) {
                it.setTextContent(aetext)
                // The text is also written to the layer's property, so the model matches the view.
                // This throws if the layer or its property is null.
                it.aeTextLayer!!.property!!.text= aetext
            }

        }
    }

    override fun updateBackground(layerId: String, frontBmp: Bitmap, newBackground: Bitmap, callback: (() -> Unit)?) {
        // An invalid background skips the bg edit, but the callback is still invoked from the
        // component scope, so callers receive it in both branches.
        if(BitmapUtils.isBitmapValid(newBackground)){
            applyBgEditWithCallback(getTaskUid(layerId),layerId,frontBmp, newBackground,true){

                callback?.invoke()
            }
        }else{
            getScope().launch {

                callback?.invoke()
            }
        }

    }

}
