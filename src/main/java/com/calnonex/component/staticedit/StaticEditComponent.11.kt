package com.calnonex.component.staticedit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.BitmapType
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.StaticEditError
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.extension.dispatchEditResult
import com.calnonex.component.staticedit.extension.dispatchEditResultNoIO
import com.calnonex.component.staticedit.extension.dispatchParamEdit
import com.calnonex.component.staticedit.extension.dispatchParamEditNoIO
import com.calnonex.component.staticedit.extension.notifyEditError
import com.calnonex.component.staticedit.view.EditTouchView
import com.calnonex.component.staticedit.view.RectView
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.calnonex.component.staticedit.view.StaticModelRootView

/**
 * Root of a static template edit: holds the touch and rect views, context, enabled flag, finish
 * callback and edit config. Each edit feature's behaviour comes from the default methods of its
 * *EditInterface, and the overrides below only forward to one named interface.
 */
class StaticEditComponent : IStaticEditComponent, StaticModelRootView.RootViewCallback,
    StrokeEditInterface, FilterEditInterface, DoubleExposEditInterface, STEditInterface,
    CutoutEditInterface, BgEditInterface, BokehEditInterface, BlurEditInterface, TextEditInterface,
    FloatEditInterface, SplitColorEditInterface, VideoSegmentInterface, TencentFaceDriverEditInterface, AIGCEditInterface {

    private val editParamStore: EditProcessor
    private var touchView: EditTouchView? = null
    private var rectView: RectView? = null
    private var context: Context? = null
    private var enabled = false

    private var callback: (() -> Unit)? = null
    private var editConfig: IStaticEditConfig? = null

    override fun updateTargetLayerImg(
        bitmap: Bitmap,
        localPath: String,
        layerId: String,
        type: BitmapType
    ) {
        val RootView = getRootView() ?: return
        val cellView = RootView.getCellView(layerId)
        when (type) {
            BitmapType.STROKE -> {
                cellView?.getStrokeImageView()?.setImageBitmap(bitmap)
                cellView?.getStaticElement()?.setStrokeImgPath(localPath)
            }

            BitmapType.BG -> {
                // The background cell is looked up by the element's own layerId. When no cell
                // matches layerId, null is passed.
                val bgCellView = getRootView()?.getBgCellView(cellView?.getStaticElement()?.layerId)
                bgCellView?.getFrontStaticImageView()?.setImageBitmap(bitmap)
            }

            BitmapType.FRONT -> {
                cellView?.getFrontStaticImageView()?.setImageBitmap(bitmap)
                cellView?.getStaticElement()?.setLocalImageSrcPath(localPath)
            }

            else -> {}
        }
    }

    override fun bokehEdit(
        taskUid: String,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        baseBmp: Bitmap,
        sourceBmp: Bitmap,
        onResult: (String) -> Unit
    ) = super<BokehEditInterface>.bokehEdit(taskUid, cellView, actions, action, baseBmp, sourceBmp, onResult)

    fun setFinishCallback(func: (() -> Unit)?) {
        callback = func
    }

    /**
     * Errors: unknown layer gives LAYER_ID_ERROR. An empty sourcePath, a failed load or a recycled
     * bitmap gives SOURCE_BMP_NULL.
     */
    override fun videoSegmentEdit(layId: String, isNeedIOResult: Boolean) {
        val cellView = getCellViewViaLayerId(layId)
        if (cellView == null) {
            notifyEditError(this, ActionType.VIDEO_SEGMENT, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val param = getParamCenter().getParam(layId)
        val bitmap = if (!TextUtils.isEmpty(param.sourcePath)) {
            loadBitmapFromPath(cellView.getContext(), param.sourcePath)
        } else {
            null
        }
        if (bitmap != null && !bitmap.isRecycled) {
            applyDoubleExposure(getTaskUid(layId), cellView.getContext(), cellView, layId, bitmap) {
                // If the layer's task uid changed while this ran, the result is reported as
                // TASK_UID_ERROR instead of being dispatched.
                if (it != getTaskUid(layId)) {
                    notifyEditError(this, ActionType.VIDEO_SEGMENT, StaticEditError.TASK_UID_ERROR)
                    return@applyDoubleExposure
                }
                val actionType = getParamCenter().getActionType(layId, ActionType.VIDEO_SEGMENT)
                // isNeedIOResult chooses dispatchEditResult over dispatchEditResultNoIO.
                if (isNeedIOResult) {
                    dispatchEditResult(this, layId, actionType)
                } else {
                    dispatchEditResultNoIO(this, layId, actionType)
                }
            }
            return
        }
        notifyEditError(this, ActionType.VIDEO_SEGMENT, StaticEditError.SOURCE_BMP_NULL)
    }

    override fun mergeStrokeBitmaps(baseMap: Bitmap, strokeMap: Bitmap): Bitmap =
        super<StrokeEditInterface>.mergeStrokeBitmaps(baseMap, strokeMap)

    override fun floatEdit(cellView: IStaticCellView, srcMap: Bitmap, maskMap: Bitmap) =
        super<FloatEditInterface>.floatEdit(cellView, srcMap, maskMap)

    override fun filterEdit2(
        taskUid: String,
        layerId: String,
        v: Boolean,
        fragmentShader: String,
        params: Bitmap,
        alpha: Float,
        func: (String) -> Unit
    ) = super<FilterEditInterface>.filterEdit2(taskUid, layerId, v, fragmentShader, params, alpha, func)

    fun setTouchView(touchView: EditTouchView?) {
        this.touchView = touchView
    }

    override fun tencentFaceEdit(
        taskUid: String,
        cellView: IStaticCellView,
        action: IAction,
        onResult: (String, ActionResult, String) -> Unit
    ) = super<TencentFaceDriverEditInterface>.tencentFaceEdit(taskUid, cellView, action, onResult)

    override fun doubleExposeEdit(
        taskUid: String,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        sourceBmp: Bitmap,  //底图
        compareBmp: Bitmap, //混合图
        maskPath: String,   //mask
        onResult: (String, ActionResult, String) -> Unit
    ) = super<DoubleExposEditInterface>.doubleExposeEdit(
        taskUid,
        cellView,
        actions,
        action,
        sourceBmp,
        compareBmp,
        maskPath,
        onResult
    )

    override fun setEnabled2(v: Boolean) {
        enabled = v
    }

    @SuppressLint("SuspiciousIndentation")
    override fun aigcEdit(
        taskUid: String,
        cellView: IStaticCellView,
        action: IAction,
        onResult: (String, ActionResult, String) -> Unit
    ) = super<AIGCEditInterface>.aigcEdit(taskUid, cellView, action, onResult)

    override fun strokeEdit2(
        taskUid: String,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        outLine: (String, ActionResult, String) -> Unit
    ) = super<StrokeEditInterface>.strokeEdit2(taskUid, cellView, actions, action, outLine)

    override fun setEditConfig(editConfig: IStaticEditConfig?) {
        this.editConfig = editConfig
    }

    override fun splitColorEdit2(
        taskUid: String,
        cellView: IStaticCellView,
        rootAction: IAction,
        filterPath: String,
        splitBmp: Bitmap,
        blendBmp: Bitmap,
        onResult: (Bitmap, String) -> Unit
    ) = super<SplitColorEditInterface>.splitColorEdit2(
        taskUid,
        cellView,
        rootAction,
        filterPath,
        splitBmp,
        blendBmp,
        onResult
    )

    override fun setContext(context: Context?) {
        this.context = context
    }

    /**
     * Gives paths, in order, to editable media layers only. Surplus paths are dropped. finishBlock
     * runs once, when the count of finished setLayerResource callbacks equals imgPaths.size. With
     * fewer editable media layers than paths, or an empty list, it is never called.
     */
    override fun setResToLayer(imgPaths: List<Pair<String, String>>, finishBlock: () -> Unit) {
        val rootView =
            getRootView() ?: return
        val modelCells = rootView.getModelCells()
        var finishCount = 0
        var index = 0
        modelCells.forEachIndexed { position, viewData ->
            val elementData = viewData.getStaticElement()
            if (elementData.type == "media" && elementData.editbale == 1 && index < imgPaths.size) {
                val resPath = imgPaths[index]
                rootView.setLayerResource(
                    elementData.layerId,
                    resPath
                ) {
                    finishCount++
                    val cellView = modelCells[position]
                    getParamCenter().setBitmapPath(
                        cellView.getLayerId(),
                        cellView.getStaticElement().localImageTargetPath ?: ""
                    )
                    if (finishCount == imgPaths.size) {
                        finishBlock()
                    }
                }

                index++

            }
        }
    }

    /**
     * 将图片设置到可编辑的媒体图层
     */
    override fun setBitmapToLayer(imgPaths: List<String>) {
        val rootView =
            getRootView() ?: return
        val modelCells = rootView.getModelCells()
        var index = 0
        modelCells.forEach { viewData ->
            val elementData = viewData.getStaticElement()
            if (elementData.type == "media" && elementData.editbale == 1 && index < imgPaths.size) {
                val resPath = imgPaths[index]
                rootView.setLayerBitmap(elementData.layerId, resPath)
                index++
            }
        }

        // Records a bitmap path for every cell, not only the ones just given a path. A null target
        // path is stored as "".
        modelCells.forEach {
            getParamCenter().setBitmapPath(
                it.getLayerId(),
                it.getStaticElement().localImageTargetPath ?: ""
            )
        }

        //将模版的data里面的数据渲染item中
        for (cellView in modelCells) {
            cellView as? StaticModelCellView ?: continue
            // Image-type sub-layers take the parent cell's target path as their imagePath.
            val layerData = cellView.getImgTypeLayerViews()
            layerData?.forEach {
                val param = getParamCenter().getParam(it.getLayerId())
                param.imagePath = cellView.getStaticElement().localImageTargetPath ?: ""
                getParamCenter().putParam(it.getLayerId(), param)
            }
        }
    }

    override fun keepBmpEdit(layerId: String, actionType: ActionType, forceMainTask: Boolean) {
        // A new task uid is set for the layer before dispatch. Callbacks that compare against
        // getTaskUid then treat results of earlier tasks as stale.
        generateTaskUid(layerId)
        val actionList =
            getParamCenter().getActionType(
                layerId,
                actionType,
            )
        // forceMainTask selects dispatchParamEdit instead of dispatchParamEditNoIO.
        if (forceMainTask) {
            dispatchParamEdit(this, layerId, actionList, actionType.isNotParamAction())
        } else {
            dispatchParamEditNoIO(this, layerId, actionList, actionType.isNotParamAction())
        }
    }

    /**
     * Unlike the overload taking localPath, this one records no paths on the element. The FRONT
     * case also recycles the replaced bitmap.
     */
    override fun updateTargetLayerImg(bitmap: Bitmap, layerId: String, type: BitmapType) {
        val RootView = getRootView() ?: return
        val cellView = RootView.getCellView(layerId)
        when (type) {
            BitmapType.STROKE -> {
                cellView?.getStrokeImageView()?.setImageBitmap(bitmap)
            }

            BitmapType.BG -> {
                val bgCellView = getRootView()?.getBgCellView(cellView?.getStaticElement()?.layerId)
                bgCellView?.getFrontStaticImageView()?.setImageBitmap(bitmap)
            }

            // The old bitmap is read before the swap and recycled only after the view holds the
            // new one, so the view is never left drawing a recycled bitmap.
            BitmapType.FRONT -> {
                val srcBitmap = cellView?.getFrontStaticImageView()?.getImageBitmap()
                cellView?.getFrontStaticImageView()?.setImageBitmap(bitmap)
                srcBitmap?.takeIf { !it.isRecycled }?.let {
                    it.recycle()
                }
            }

            else -> {}
        }
    }

    override fun getLayerData(layerId: String): ILayerImageData {
        // Throws if there is no root view or no cell with this layerId.
        val viewData = getRootView()!!.getCellView(layerId)!!
        // Picks the builder by view type. BG, COPY and any unrecognised type build from layerId.
        // FRONT and FLOAT build from the cell view.
        return when {
            viewData.getViewType() == CellTypeEnum.FRONT.getViewType() -> buildLayerData(viewData)
            viewData.getViewType() == CellTypeEnum.FLOAT.getViewType() -> buildFloatLayerData(
                viewData
            )

            viewData.getViewType() == CellTypeEnum.BG.getViewType() -> buildImageLayerData(layerId)
            viewData.getViewType() == CellTypeEnum.COPY.getViewType() -> buildCopyLayerData(layerId)
            else -> buildImageLayerData(layerId)
        }
    }

}
