package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.calnonex.component.base.ComponentConstants
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.edit.SplitColorEditParam
import com.calnonex.component.base.component.edit.param.BokehEditParams
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.static_edit.StaticEditError
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.stroke.StrokeResultInfo
import com.calnonex.component.base.listener.StatusListener
import com.calnonex.component.staticedit.extension.dispatchParamEdit
import com.calnonex.component.staticedit.extension.dispatchParamEditNoIO
import com.calnonex.component.staticedit.extension.notifyEditError
import com.calnonex.component.staticedit.extension.saveStoryConfig
import com.calnonex.component.staticedit.view.EditTouchView
import com.calnonex.component.staticedit.view.RectView
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.calnonex.component.staticedit.view.StaticModelRootView
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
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

    private var config: IStaticEditConfig? = null
    private var stickerConfigs: List<IStickerConfig>? = null
    private var musicConfig: IMusicConfig? = null
    private var editTouchView: EditTouchView? = null
    private var rectView: RectView? = null
    private var asyncActionListener: StatusListener? = null

    // 自动处理回调
    private var autoProcessBlock: ((Boolean) -> Unit)? = null

    // 抠图保存回调
    private var callback_crop: (()->Unit)? = null
    private val paramEditCallbacks = CopyOnWriteArrayList<IParamEditCallback>()

    private lateinit var editParamStore: EditProcessor

    private var executor: ExecutorService? = null

    override fun saveMultiExpResult(
        layerId: String,
        filePath: String?,
        sliderRatio: Float?,
        mat: FloatArray,
        resultBmp: Bitmap,
        needResult: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        saveMultiExpResultAsync(
            layerId,
            filePath,
            sliderRatio,
            mat,
            resultBmp,
            needResult
        ) {
            finishBlock?.invoke()
        }
    }

    override fun saveNewBgBmp(
        layerId: String,
        bgBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        applyBgEdit(layerId, bgBmp) { finishBlock() }
    }

    override fun saveNewBokehBmp(
        layerId: String,
        bokehBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        return applyBokehEditAsync(layerId, bokehBmp) { finishBlock() }
    }

    override fun saveNewDoubleExposureBmp(
        layerId: String,
        doubleExposureBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        // finishBlock is launched on the component's scope instead of running inside the edit
        // callback.
        return applyDoubleExposeEdit(layerId, doubleExposureBmp) {
            getScope().launch {
                finishBlock()
            }
        }
    }

    override fun saveNewFilterBmp(
        layerId: String,
        filterBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        return applyFilterEditAsync(layerId, filterBmp) { finishBlock() }
    }

    override fun saveNewSTBmp(
        layerId: String,
        sourceBmp: Bitmap,
        stBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        return applySTEdit(layerId, sourceBmp, stBmp) { finishBlock() }
    }

    override fun saveNewSplitColorBmp(
        layerId: String,
        splitBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        return applySplitColorEdit(layerId, splitBmp) { finishBlock() }
    }

    override fun saveNewStrokeBmp(
        layerId: String,
        strokeBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        return saveStrokeBmpAsync(layerId, strokeBmp) { finishBlock() }
    }

    /**
     * needResult true writes the param back and releases it. Otherwise the param is reset and its
     * result callback cleared, discarding the edit.
     */
    override fun saveParamEdit(layerId: String, needResult: Boolean) {
        val editParam = getParamCenter().getEditParam(layerId)
        if (needResult) {
            getParamCenter().setEditParam(layerId, editParam)
            this.releaseEditParamP2_1()
        } else {
            editParam.reset()
            editParam.setResultCallback(null)
        }
    }

    override fun saveSTResult(
        layerId: String,
        stBmp: Bitmap,
        sourceBmp: Bitmap,
        iAction: IAction,
        needResult:Boolean,
        finishBlock: (() -> Unit)?
    ) {
        return saveSTResultAsync(
            layerId,
            stBmp,
            null,
            null,
            sourceBmp,
            iAction,
            needResult
        ) {
            finishBlock?.invoke()
        }
    }

    override fun saveSegmentResult(
        layerId: String,
        maskBitmap: Bitmap,
        orgmaskBitmap: Bitmap,
        segmentBitmap: Bitmap,
        sourceBitmap: Bitmap,
        kSizeLevel: KSizeLevel,
        needResult:Boolean,
        finishBlock: (() -> Unit)?
    ) {
        // With no cell for the layer, this returns without calling finishBlock.
        val targetCellView =
            getRootView()?.findCellView(layerId) ?: return
        val elementPath: String? =
            targetCellView.getStaticElement().getLocalImageSrcPath()
        return applyCutoutEdit(
            layerId,
            maskBitmap,
            orgmaskBitmap,
            segmentBitmap,
            sourceBitmap,
            elementPath ?: "",
            kSizeLevel,
            needResult
        ) {
            finishBlock?.invoke()
        }
    }

    override fun saveSplitColorsResult(
        layerId: String,
        editParam: SplitColorEditParam,
        splitColorsBitmap: Bitmap,
        needResult:Boolean,
        finishBlock: (() -> Unit)?
    ) {
        return this.saveSplitColorsResult2(layerId, editParam, splitColorsBitmap, true) { finishBlock?.invoke() }
    }

    @Throws(IOException::class)
    override fun saveStaticEditStoryConfig(cachePath: String?, config: IStoryConfig?): String? {
        return saveStoryConfig(this, cachePath, config)
    }

    override fun saveStrokeResult(
        layerId: String,
        strokeResultInfo: StrokeResultInfo,
        bytes: Bitmap?,
        needResult:Boolean,
        finishBlock: (() -> Unit)?
    ) {
        return saveStrokeResultAsync(
            layerId,
            strokeResultInfo, bytes,
            needResult
        ) {
            finishBlock?.invoke()
        }
    }

    override fun setAIGCHost(host: String) {
        ComponentConstants.aigcHost = host
    }

    override fun setAsyncActionListener(listenr: StatusListener) {
        asyncActionListener = listenr
    }

    override fun setAutoProcessBlock(block: ((Boolean) -> Unit)?) {
        autoProcessBlock = block
    }

    /**
     * Keeps the view and the edit param in step, so later edits start from the new image path.
     */
    override fun setBitmapToLayer(imgPath: String, layerId: String) {
        getRootView()?.setLayerBitmapPath(layerId, imgPath)
        val param = getParamCenter().getEditParam(layerId)
        param.setImagePath(imgPath)
        getParamCenter().setEditParam(layerId, param)
    }

    override fun setCallback(callback: IStaticEditCallback?) {
        setEditCallback(callback)
    }

    override fun setConfig(config: IStaticEditConfig) {
        // The config must be stored first, because the lines below read it back through
        // getConfig2().
        setEditConfig(config)
        // These are process-wide values in ComponentConstants, so the last config set applies to
        // every user of them.
        ComponentConstants.previewScaleHeight = config.getPreviewScaleHeight()
        ComponentConstants.previewScaleWidth = config.getPreviewScaleWith()
        ComponentConstants.seqImageLimit = config.getSeqImageLimit()
        setEnabled2(getConfig2()!!.isFromMyStory())
        // Only the application context is kept, so the component does not hold on to an activity.
        setContext(getConfig2()!!.getContext().applicationContext)
        ComponentConstants.setViewSize(
            config.getViewWith().toInt(),
            config.getViewHeight().toInt()
        )
        initCondition()
        // Resets the field counter for the new config.
        counter = 0
    }

    override fun setCurrentLayerId(layerId: String) {
        getRootView()?.setCurrentElementId(layerId)
    }

    override fun setDyTextLayerVisible(layerId: String, isVisible: Boolean) {
        setTextVisible2(layerId, isVisible)
    }

    override fun setEditParamCallback(callbackI: IParamEditCallback) {
        // Callbacks are only ever added, and the same one added twice is kept twice. The
        // copy-on-write list lets them be iterated while another thread adds.
        paramEditCallbacks.add(callbackI)
    }

    override fun setEditSaveBlockForCutout(saveBlock: (() -> Unit)?) {
        callback_crop = saveBlock
    }

    override fun setRect(rect: Rect) {
        // Does nothing when no rect view is attached; otherwise it also makes the rect visible.
        rectView?.apply {
            setRect(rect)
            visibility = View.VISIBLE
        }
    }

    /**
     * Writes the image path into each image-type layer's edit param, then calls finishBlock
     * exactly once: straight away if the cell is missing or has no image-type layer views,
     * otherwise after the last one is updated.
     */
    override fun setResToLayer(imgPath: Pair<String, String>, layerId: String, finishBlock: () -> Unit) {
        this.getRootView()?.apply {
            setLayerResource(layerId, imgPath) {
                val param = getParamCenter().getEditParam(layerId)
                param.setImagePath(imgPath.first)
                getParamCenter().setEditParam(layerId, param)
                val cell = getCellViewViaLayerId(layerId)
                if (cell?.getImgTypeLayerViews().isNullOrEmpty()) {
                    finishBlock.invoke()
                }
                cell?.getImgTypeLayerViews()?.let {
                    // This local counter hides the class field of the same name. It counts the
                    // updated layers so finishBlock fires when it reaches the list size, e.g. on
                    // the third of three layers.
                    var counter = 0
                    it.forEach { target ->
                        val param = getParamCenter().getEditParam(target.layerId)
                        val imagePath = target.getStaticElement().getLocalImageSrcPath() ?: ""
                        param.setImagePath(imagePath)
                        getParamCenter().setEditParam(target.layerId, param)
                        counter++
                        if (counter == cell.getImgTypeLayerViews().size) {
                            finishBlock()
                        }
                    }
                }
            }
        }
    }

    override fun setTencentFaceDriverHost(host: String) {
        ComponentConstants.tencentFaceDriverHost = host
    }

    override fun showAllLayerBitmap() {
        getRootView()?.getModelCells()?.forEach {
            // Float cells are skipped; every other cell is asked for its P2 bitmap.
            if (it.getViewType() != CellTypeEnum.FLOAT.viewType) {
                it.getP2Bitmap()
            }
        }
    }

    override fun showAllLayers() {
        getRootView() ?: return
        // Assumes every model cell is a StaticModelCellView; the cast throws otherwise.
        getRootView()!!.getModelCells().forEach {(it as StaticModelCellView).apply {
            visibility = View.VISIBLE
        }}
    }

    override fun showTargetLayer(layerId: String) {
        getRootView() ?: return
        val target = getCellViewViaLayerId(layerId) as StaticModelCellView?
        target?.apply {
            visibility = View.VISIBLE
        }
    }

    private var counter = 0
    private var onePixelGroup: ViewGroup? = null
    override fun setOnePixelGroup(group: ViewGroup?) {
        // Views added to the previous group are removed before it is replaced. Passing null clears
        // the old group and keeps none.
        if (onePixelGroup != null) {
            onePixelGroup!!.removeAllViews()
        }
        onePixelGroup = group
    }

    override fun splitColorEdit(
        layerId: String,
        value: Float, minValue: Float,
        highValue: Float, filterPath: String, onePixelGroup: ViewGroup
    ) {
        val layerView = getCellViewViaLayerId(layerId)
        val editParam = getParamCenter().getEditParam(layerId)
        // The layer id must resolve to a cell view; a missing cell throws here rather than
        // reporting LAYER_ID_ERROR.
        val context = layerView!!.getContext()
        // The high bitmap comes from the filter path already stored in the edit param, not from
        // the filterPath argument. An empty stored path counts as a missing source.
        val highBmp: Bitmap? = if (editParam.getFilterPath().isEmpty()) {
            null
        } else BitmapLoader.load(context, editParam.getFilterPath())
        if (highBmp == null || highBmp.isRecycled) {
            notifyEditError(this, ActionType.SPLITCOLORS, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        var bmp = editParam.getBitmap()
        // Falls back to the layer's default split-colors image when the param holds no usable
        // bitmap.
        if (bmp == null || bmp.isRecycled) {
            bmp = BitmapLoader.load(context, getParamCenter().getDefaultPath(layerId, ActionType.SPLITCOLORS))
        }
        if (bmp == null || bmp.isRecycled) {
            notifyEditError(this, ActionType.SPLITCOLORS, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        val stickerEditParam = SplitColorEditParam(filterPath, 1f, highValue, value, minValue)
        val uid = getTaskUid(layerId)
        // The task uid is taken before the async work starts. A result whose uid no longer matches
        // the layer's current uid is reported as TASK_UID_ERROR and never dispatched, so only the
        // latest request for a layer is applied.
        return applySplitColor(uid, layerView.getContext(), onePixelGroup, layerId, stickerEditParam, bmp, highBmp) { resultUid ->
            if (resultUid != getTaskUid(layerId)) {
                notifyEditError(this, ActionType.SPLITCOLORS, StaticEditError.TASK_UID_ERROR)
                return@applySplitColor
            }
            val action = getParamCenter().getActionType(layerId, ActionType.SPLITCOLORS)
            dispatchParamEdit(this, layerId, action)
        }
    }

    override fun stEdit(layId: String, stName: BokehEditParams, needResult: Boolean) {
        val layerView = getCellViewViaLayerId(layId)
        if (layerView == null) {
            notifyEditError(this, ActionType.STYLE_TRANSFORM, StaticEditError.LAYER_ID_ERROR)
            return
        }

        val editParam = getParamCenter().getEditParam(layId)
        var bmp = editParam.getBitmap()
        // Reloads from the source path only when the cached bitmap is unusable and a path is set.
        if ((bmp == null || bmp.isRecycled) && !TextUtils.isEmpty(editParam.getSourcePath())) {
            bmp = BitmapLoader.load(layerView.getContext(), editParam.getSourcePath())
        }
        if (bmp == null || bmp.isRecycled) {
            notifyEditError(this, ActionType.STYLE_TRANSFORM, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        // Results are checked against the current task uid, so output from a superseded request
        // for this layer is dropped.
        return applyStickerEdit(getTaskUid(layId), layerView.getContext(), layId, stName, bmp) { uid ->
            if (uid != getTaskUid(layId)) {
                notifyEditError(this, ActionType.STYLE_TRANSFORM, StaticEditError.TASK_UID_ERROR)
                return@applyStickerEdit
            }
            val action = getParamCenter().getActionType(layId, ActionType.STYLE_TRANSFORM)
            // needResult only chooses which dispatch runs once the style result is accepted.
            if (needResult) {
                dispatchParamEdit(this, layId, action)
            } else {
                dispatchParamEditNoIO(this, layId, action)
            }
        }
    }

}
