package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.ViewGroup
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.ComponentConstants
import com.calnonex.component.base.bmppool.BitmapPool
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.edit.param.BgEditParam
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.FloatSource
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.StaticEditError
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.ITypeface
import com.calnonex.component.base.component.text.AeTextView
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.listener.StatusListener
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.extension.dispatchParamEdit
import com.calnonex.component.staticedit.extension.dispatchParamEditNoIO
import com.calnonex.component.staticedit.extension.notifyEditError
import com.calnonex.component.staticedit.view.EditTouchView
import com.calnonex.component.staticedit.view.RectView
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.calnonex.component.staticedit.view.StaticModelRootView
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job

class StaticEditComponent : IStaticEditComponent,
    StaticModelRootView.RootViewCallback,
    StrokeEditInterface,
    FilterEditInterface, DoubleExposEditInterface,
    STEditInterface, CutoutEditInterface, BgEditInterface, BokehEditInterface, BlurEditInterface,
    TextEditInterface, FloatEditInterface, SplitColorEditInterface, VideoSegmentInterface,
    TencentFaceDriverEditInterface, AIGCEditInterface {

    private var musicConfig: IMusicConfig? = null
    private var config: IStaticEditConfig? = null
    private var layout: Layout? = null
    override var bgColor: Int = 0

    private var job: Job? = null
    private var onePixelGroup: ViewGroup? = null
    private var touchView: EditTouchView? = null
    private var rectView: RectView? = null

    /**
     * Cleared in clearSource so that a callback from a finished session is never invoked.
     */
    private var pendingCallback: ((Boolean) -> Unit)? = null

    private var asyncActionListener:StatusListener? = null

    private lateinit var editParamStore: EditProcessor

    override val bmpPool: BitmapPool
        get() = super.bmpPool

    private var actionResults: Map<String, MutableList<ActionResult>> = mutableMapOf()

    /**
     * Iteration works on a snapshot, so callbacks can be added or removed while they are being
     * notified.
     */
    private val paramEditCallbacks:CopyOnWriteArrayList<IParamEditCallback> = CopyOnWriteArrayList()


    override fun clearSource() {
        rootView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
        }

        // Children are removed before the group itself is detached. The field is cleared only when
        // the group still had a parent, so an unattached group stays referenced.
        onePixelGroup?.let {
            if (it.parent != null) {
                it.removeAllViews()
                (it.parent as ViewGroup).removeView(it)
                this.onePixelGroup = null
            }
        }

        touchView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
                // The touch view is released only after it has been detached from its parent.
                touchView?.release()
                this.touchView = null
            }
        }

        rectView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
                this.rectView = null
            }
        }

        this.releaseView()
        setEditCallback(null)
        pendingCallback = null
        // Cancelling the job stops pending async work from calling back into a component whose
        // views and config are now gone.
        job?.cancel()
        this.setEditConfig(null)
        // Cached sizes go back to 0, so the next layout has to measure again instead of reusing
        // this component's dimensions.
        ComponentConstants.cachedWidth = 0
        ComponentConstants.cachedHeight = 0
        paramCenter.clear()
        paramEditCallbacks.clear()
    }

    override fun cutOutEdit(
        layId: String,
        kSizeLevel: KSizeLevel,
        reload: Boolean
    ) {
        val view =
            getCellViewViaLayerId(layId)
        if (view == null) {
            notifyEditError(ActionType.SEGMENT, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val segBitmap = view.getUerInputBmp()
        // A recycled input bitmap cannot be segmented, so it is treated the same as a missing one.
        if (null == segBitmap || segBitmap.isRecycled) {
            notifyEditError(ActionType.SEGMENT, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        // Uid of the task being started, compared in the callback against the layer's uid at that
        // time.
        var threedTaskUid = getTaskUid(layId)
        cutoutWithView(
            threedTaskUid,
            view,
            layId,
            segBitmap,
            config2?.maskColor,
            kSizeLevel,
            reload,
        ) { ThreedTaskUid: String?, _: CloudResult? ->
            if (ThreedTaskUid != getTaskUid(layId)) {
                // The uid captured when the task started no longer matches the layer's current
                // uid, so a newer edit has replaced this one; the stale result is dropped and
                // reported as an error instead of being applied.
                LogUtil.log("task_tag", "threedTaskUid:$ThreedTaskUid")
                LogUtil.log("task_tag", "currentTaskUid:${getTaskUid(layId)}")
                notifyEditError(ActionType.SEGMENT,StaticEditError.TASK_UID_ERROR)
                return@cutoutWithView
            }
            val actionType = paramCenter.getActionType(layId, ActionType.SEGMENT)
            dispatchParamEdit(layId, actionType)
        }
    }

    override fun deleteDyText(layerId: String) {
        if (config2 == null) return
        if (rootView == null) return
        // The update is issued with an empty callback, so the caller gets no completion signal.
        updateTextLayer(layerId) { }
    }

    override fun saveStrokeData(
        img: String,
        strokePath: String
    ) {
        super.saveStrokeData(img, strokePath)
    }

    override fun onFloatSource(
        type: FloatSource,
        sourcePath: String
    ) {
        super.onFloatSource(type, sourcePath)
    }

    override fun copyTextLayerData(
        addCopyCell: Boolean,
        srcPath: String,
        targetPath: String,
        path2Callback: ((state: Boolean) -> Unit)?,
    ) {
        // Without a config the copy is not attempted, and the callback, if any, receives false.
        if (config2 == null) {
            path2Callback?.invoke(false)
            return
        }
        runTextAction(addCopyCell, srcPath, targetPath) { path2Callback?.invoke(it) }
    }

    override fun enableLayerViaId(layerId: String, enable: Boolean) {
        // The text is hidden only when disabling. Enabling leaves text visibility as it is.
        if (enable.not()) {
            setTextVisible(layerId, enable)
        }
        val target = rootView?.getCellView(layerId) ?: return
        target.isEnabled = enable
        val layerViews = target.getTranslationTypeLayerViews()
        for (layerView in layerViews) {
            (layerView as StaticModelCellView).isEnabled = false
        }
    }

    override fun applyComposeBean(
        bean: ComposeBean,
        config: IStaticEditConfig,
        layout: Layout,
        texts: MutableList<Layer>,
    ) {
        super.applyComposeBean(bean, config, layout, texts)
    }

    override fun doubleExposureEdit(
        viewGroup: ViewGroup,
        layId: String,
        filterPath: String,
        opacity: Float,
        mat: FloatArray,
        replace: Boolean,
    ) {
        val view = getCellViewViaLayerId(layId)
        if (view == null) {
            notifyEditError(ActionType.MULTIEXP, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val param = paramCenter.getParam(layId)
        var sourceBitmap = param.getSourceBitmap()
        // The in-memory source may be missing or recycled, so it is reloaded from the path stored
        // for the MULTIEXP action before failing.
        if (null == sourceBitmap || sourceBitmap.isRecycled) {
            val sourcePath = paramCenter.getParamPath(view.getLayerId(), ActionType.MULTIEXP)
            sourceBitmap = BitmapLoader.loadBitmap(view.getContext(), sourcePath)
        }
        if (null == sourceBitmap || sourceBitmap.isRecycled) {
            notifyEditError(ActionType.MULTIEXP, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        applyDoubleExpos(
            getTaskUid(layId),
            view.getContext(),
            viewGroup,
            layId,
            filterPath,
            opacity,
            sourceBitmap,
            mat,
            replace
        ) { id ->
            if (id != getTaskUid(layId)) {
                notifyEditError(ActionType.MULTIEXP, StaticEditError.TASK_UID_ERROR)
                return@applyDoubleExpos
            }
            val actionType = paramCenter.getActionType(layId, ActionType.MULTIEXP)
            // With replace set, the result goes through dispatchParamEdit; otherwise
            // dispatchParamEditNoIO is used.
            if (replace) {
                dispatchParamEdit (layId, actionType)
            } else {
                dispatchParamEditNoIO(layId, actionType)
            }
        }
    }

    override fun applyCutoutEdit(
        view: IStaticCellView,
        bmp: Bitmap,
        sampleBmp: Bitmap?,
        sizeLevel: KSizeLevel,
        emptyCallback: () -> Unit,
    ) {
        super.applyCutoutEdit(view, bmp, sampleBmp, sizeLevel, emptyCallback)
    }

    override fun applyCutoutWithCallback(
        view: IStaticCellView,
        bmp: Bitmap,
        sampleBmp: Bitmap?,
        sizeLevel: KSizeLevel,
        emptyCallback: () -> Unit,
    ) {
        super.applyCutoutWithCallback(view, bmp, sampleBmp, sizeLevel, emptyCallback)
    }

    override fun filterEdit(
        layId: String,
        filterPath: String,
        intensity: Float,
        onePixelGroup: ViewGroup,
        replace: Boolean,
        isAddRemoveBgFilter: Boolean
    ) {
        val view = getCellViewViaLayerId(layId)
        if (view == null) {
            notifyEditError(ActionType.BLUR, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val param = paramCenter.getParam(layId)
        var sourceBitmap = param.getSourceBitmap()
        val maskBitmap = param.getMaskBitmap()
        // The source is reloaded only when a source path exists. An empty path falls through to
        // the SOURCE_BMP_NULL error below.
        if ((sourceBitmap == null || sourceBitmap.isRecycled) && !TextUtils.isEmpty(
                param.getSourcePath()
            )
        ) {
            sourceBitmap = BitmapLoader.loadBitmap(view.getContext(), param.getSourcePath())
        }

        if (null == sourceBitmap || sourceBitmap.isRecycled) {
            notifyEditError(ActionType.FILTER, StaticEditError.SOURCE_BMP_NULL)
            return
        }

        applyFilterLayer(
            getTaskUid(layId),
            layId,
            filterPath,
            intensity,
            onePixelGroup,
            isAddRemoveBgFilter,
            view.getContext(),
            sourceBitmap,
            maskBitmap,
            replace
        ) { id ->
            if (id != getTaskUid(layId)) {
                notifyEditError(ActionType.FILTER, StaticEditError.TASK_UID_ERROR)
                return@applyFilterLayer
            }
            val actionType = paramCenter.getActionType(layId, ActionType.FILTER)
            if (replace) {
                dispatchParamEdit (layId, actionType)
            } else {
                dispatchParamEditNoIO(layId, actionType)
            }
        }
    }

    fun getLayerBitmap2(appContext: Context, layerId: String) : Bitmap? {
        var sourcePath = paramCenter.getParam(layerId).getSourcePath()
        // An empty param path falls back to the cell view's local image target path.
        if (sourcePath.isEmpty()) {
            val cellView = getCellViewViaLayerId(layerId)
            sourcePath = cellView?.getStaticElement()?.getLocalImageTargetPath().toString()
        }
        if (!TextUtils.isEmpty(sourcePath)) {
            return BitmapLoader.loadBitmap(appContext, sourcePath)
        }
        return null
    }

    override fun saveSegmentBitmap(segmentBmp: Bitmap, path: String): String? {
        return super.saveSegmentBitmap(segmentBmp, path)
    }

    override fun getStrokeBitmap(view: IStaticCellView): Bitmap? {
        return super.getStrokeBitmap(view)
    }

    override fun updateDynamicText(
        oldConfig: IDynamicTextConfig?,
        newConfig: IDynamicTextConfig?,
        path2Callback: ((state: Boolean) -> Unit)?,
    ) {
        super.updateDynamicText(oldConfig, newConfig, path2Callback)
    }

    override fun getActionState(
        layerId: String,
        actionType: ActionType,
    ): ActionResult? {
        // Once a layer has recorded results, only those are searched. If none matches the type,
        // the layer's declared actions are not consulted and null is returned.
        if (actionResults.containsKey(layerId)) {
            actionResults[layerId]!!.forEach {
                if (it.action.type == actionType.type) {
                    return it
                }
            }
        } else {
            getCellViewViaLayerId(layerId)?.getLayer()?.actions?.forEach {
                if (it.type == actionType.type) {
                    // No recorded result exists yet, so the declared action is wrapped with false.
                    return ActionResult(false, it)
                }
            }
        }
        return null
    }

    override fun getAeTextLayerData(): MutableList<Any>? {
        return textLayers
    }

    override fun getAeTextViewByLayerId(layerId: String): AeTextView? {
        // If several text views share an id, the last one in the list is returned.
        return rootView?.aeTextViews?.lastOrNull { it.aeTextLayer?.getId() == layerId }
    }

    override fun getAeTextLayers(): MutableList<ILayer>? {
        return rootView?.aeTextLayers
    }

    override fun getBgCellViewViaFrontLayerId(layerId: String): IStaticCellView? {
        return rootView?.getBgCellView(layerId)
    }

    fun getListener(): StatusListener? {
        return asyncActionListener
    }

    override fun getAeTypeface(): List<ITypeface>? {
        return layout?.AE_FT as List<ITypeface>?
    }

    override fun getAllLayerData(): MutableList<ILayerImageData> {
        val list = mutableListOf<ILayerImageData>()
        val cells = rootView?.modelCells
        if (cells.isNullOrEmpty()) {
            return list
        }

        // The output follows modelCells order, and cells of any other view type are left out.
        for (cell in cells) {
            val viewType = cell.getViewType()
            if (viewType == CellTypeEnum.FRONT.getViewType()) {
                list.add(buildLayerData(cell))
            } else if (viewType == CellTypeEnum.FLOAT.getViewType()) {
                list.add(buildFloatLayerData(cell))
            } else if (viewType == CellTypeEnum.COPY.getViewType()) {
                list.add(buildCopyLayerData(cell.getLayerId()))
            } else if (viewType == CellTypeEnum.BG.getViewType()) {
                list.add(buildImageLayerData(cell.getLayerId()))
            }
        }
        return list
    }

    override fun getAllEditableLayerData(): MutableList<ILayerImageData> {
        val list = mutableListOf<ILayerImageData>()
        val cells = rootView?.modelCells
        if (cells.isNullOrEmpty()) {
            return list
        }

        for (cell in cells) {
            val viewType = cell.getViewType()
            // Only editable FLOAT and FRONT cells are included. Copy and background cells never
            // appear here, even when editable.
            if (cell.isEditable()) {
                if (viewType == CellTypeEnum.FLOAT.getViewType()) {
                    list.add(buildFloatLayerData(cell))
                } else if (viewType == CellTypeEnum.FRONT.getViewType()) {
                    list.add(buildLayerData(cell))
                }
            }
        }

        return list
    }

    override fun getBgEditParam(layerId: String): BgEditParam {
        return this.getBgParam(layerId)
    }

    override fun getBgMusicConfig(): IMusicConfig? {
        return this.musicConfig
    }
}
