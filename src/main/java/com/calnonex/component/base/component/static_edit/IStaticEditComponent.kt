/*
 * Declares the contract for a layered static image editor in which every layer is addressed by a
 * string id. Callers use it to put resources or bitmaps into layers, run, retry or cancel effects
 * on them, store each effect's bitmap result, and read layer data, bitmaps and configs back. Many
 * image-loading and saving calls report completion through a finish block or a Boolean callback
 * instead of a return value, so follow-up work belongs in that callback. Per-edit parameter
 * handling is inherited from IStaticEditInterface.
 */
package com.calnonex.component.base.component.static_edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.BaseComponent
import com.calnonex.component.base.EnumComponentType
import com.calnonex.component.base.LayerData
import com.calnonex.component.base.component.edit.SplitColorEditParam
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.ITypeface
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.stroke.StrokeResultInfo
import com.calnonex.component.base.component.text.AeTextView
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextElement
import com.calnonex.component.base.listener.StatusListener
import com.calnonex.component.base.res.Res
import java.io.IOException

/**
 * An implementation must satisfy BaseComponent and IStaticEditInterface as well, so one object
 * carries the view, the layers and the edit parameters.
 */
interface IStaticEditComponent : BaseComponent, IStaticEditInterface {
    /**
     * The result is nullable, so callers need a path for when no editor view is available.
     */
    fun getStaticEditView(): View?

    fun setResToLayer(pair: Pair<String, String>, layerId: String, finishBlock: () -> Unit)

    /**
     * This batch overload takes no layer id, unlike the single-pair version, and gives completion
     * through one finishBlock parameter.
     */
    fun setResToLayer(pairs: List<Pair<String, String>>, finishBlock: () -> Unit)

    fun setCurrentLayerId(layerId: String)

    /**
     * The result is nullable even though setCurrentLayerId accepts only non-null ids, so "no
     * current layer" is a state callers must handle.
     */
    fun getCurrentLayerId(): String?

    fun setCallback(callback: IStaticEditCallback?)

    fun resetTouchViewPivot(templateLayoutView: View)

    fun getCurrentEditCellView(): IStaticCellView?

    fun getBgCellViewViaFrontLayerId(layerId: String): IStaticCellView?

    fun getCellViewViaLayerId(layerId: String): IStaticCellView?

    fun setEditSaveBlockForCutout(block: (() -> Unit)?)

    /**
     * Returns the canvas size as a Point, or null, which callers must check before using it for
     * sizing.
     */
    fun getCanvasSize(): Point?

    fun getEditBitmap(w: Int = 0, h: Int = 0): Bitmap?

    fun releaseLayerBitmap(layerId: String? = "")

    /**
     * Unlike releaseLayerBitmap, whose id is nullable and has a default, this variant requires an
     * explicit non-null id.
     */
    fun releaseLayerBitmapViaLayerId(layerId: String)

    fun getLayerCount(): Int

    /**
     * getLayerCount reports a count, while this returns the layer objects themselves.
     */
    fun getLayers(): List<ILayer>

    /**
     * 获取可以替换的图层id
     */
    fun getEditableMediaId(): List<String>

    /**
     * Resets one layer by id; getEditableMediaId lists the ids this applies to.
     */
    fun resetEditableMediaLayerViaId(layerId: String)

    fun getMediaLayerBitmapWithBlend(layerId: String): Bitmap?

    fun releaseAllStaticCellView(layerId: String?)

    /**
     * Gives one nullable result for one action type, whereas getLayerActionsResultList gives every
     * result for the layer as a non-null list.
     */
    fun getActionState(layerId: String, actionType: ActionType): ActionResult?

    fun getLayerActionsResultList(layerId: String): List<ActionResult>

    fun getLayerActionsState(layerId: String): Boolean

    /**
     * The outcome arrives in the Boolean callback rather than as a return value.
     */
    fun retryActions(layerId: String, callback: (Boolean) -> Unit)

    /**
     * needSaveUndoData lets a caller replace the source with or without recording undo data.
     */
    fun replaceFloatSource(source: FloatSource, layerId: String, needSaveUndoData: Boolean)

    fun getDyTextViewConfigsForPreview(): List<IDynamicTextConfig>?

    fun updateDyTextLayer(layerId: String, config: IDynamicTextConfig)

    /**
     * Width and height default to 0, as in getEditBitmap, so callers may omit them.
     */
    fun getLayerBitmap(layerId: String, width: Int = 0 , height: Int = 0 ): Bitmap?

    fun getLayerBitmapRect(layerId: String): Rect?

    fun setRect(cutoutRect: Rect)

    /**
     * Takes a colour as an Int for the rectangle set through setRect.
     */
    fun updateRectColor(color: Int)

    fun updateRectBorderWidth(width: Int)

    /**
     * finishBlock is nullable and, when given, receives a String.
     */
    fun addDyTextLayer(clearGuide: Boolean, textConfig: IDynamicTextConfig, finishBlock: ((String) -> Unit)?)

    /**
     * Checks an action before it is passed to startAIGCByJobId or cancelAIGC, which both take the
     * same cell view and action pair.
     */
    fun isAIGCAction(action: IAction): Boolean

    fun startAIGCByJobId(jobId: String, cellView: IStaticCellView, action: IAction)

    fun cancelTencentFaceDriven(cellView: IStaticCellView, action: IAction)

    fun cancelAIGC(cellView: IStaticCellView, action: IAction)

    /**
     * The AIGC host and the face-driven host are set separately, each as a plain string.
     */
    fun setAIGCHost(host: String)

    fun setTencentFaceDriverHost(host: String)

    fun deleteDyText(layerId: String)

    /**
     * Both file paths are required; the Boolean callback, if given, reports the outcome.
     */
    fun copyTextLayerData(
        changeDynamicTextBitmapPath: Boolean,
        targetFilePath: String,
        newFilePath: String,
        callback: ((Boolean) -> Unit)?
    )

    /**
     * Returns List<Any>, so callers must check element types themselves.
     */
    fun getTextLayerData(): List<Any>

    fun getDynamicTextConfig(): List<IDynamicTextConfig>?

    fun enableLayerViaId(layerId: String, enable: Boolean)

    /**
     * One layer gets one path here; the overload below takes only a list of paths and no layer
     * ids.
     */
    fun setBitmapToLayer(layerId: String, path: String)

    fun setBitmapToLayer(pathList: List<String>)

    fun getTaskUid(layerId: String): String?

    fun recoverTextEffectFile(
        textConfig: IDynamicTextConfig?,
        targetConfig: IDynamicTextConfig?,
        callback: ((Boolean) -> Unit)?
    )

    /**
     * Takes a whole LayerData object rather than a layer id.
     */
    fun updateSelectedLayer(layerData: LayerData)

    fun getLayerData(): List<ILayerImageData>

    /**
     * The by-id overload returns a nullable single item, while the no-argument one returns a list.
     */
    fun getLayerData(layerId: String): ILayerImageData?

    fun getAllLayerData(): List<ILayerImageData>

    fun getAllEditableLayerData(): List<ILayerImageData>

    /**
     * Returns a list even though it takes one layer id.
     */
    fun getTargetMediaLayerData(layerId: String): List<ILayerImageData>

    fun setAsyncActionListener(listener: StatusListener)

    fun releaseView()

    /**
     * Returns the component types the template's layer does not support, as a list for that layer
     * id.
     */
    fun getTemplateUnsupportedFeature(layerId: String): List<EnumComponentType>

    fun releaseEditParamP2_1()

    fun getAeTextViewByLayerId(layerId: String): AeTextView?

    fun getDyTextViewsViaLayerId(layerId: String): TextElement?

    fun getAeTextLayerData(): List<Any>?

    fun getAeTextLayers(): List<ILayer>?

    fun isAboveMediaLayer(layerId: String): Boolean

    /**
     * Paired with isAboveMediaLayer; both answer for one layer id.
     */
    fun isBelowMediaLayer(layerId: String): Boolean

    fun getBgMusicConfig(): IMusicConfig?

    fun getStickerConfig(): List<IStickerConfig>?

    fun getMediaImageLayers(): List<ILayerModel>

    /**
     * 获取模板的所有可编辑媒体图层的数量，除去全局媒体
     */
    fun getMediaImageCount(): Int

    /**
     * The duration is a Long.
     */
    fun getModelDuration(): Long

    fun getConfig(): IStaticEditConfig?

    fun setConfig(config: IStaticEditConfig)

    /**
     * The background colour is an Int.
     */
    fun getBgColor(): Int

    /**
     * Nullable; saveStaticEditStoryConfig below declares IOException, so callers of the save must
     * handle it.
     */
    fun getMyStoryConfig(): IStoryConfig?

    @Throws(IOException::class)
    fun saveStaticEditStoryConfig(storyDir: String?, storyConfig: IStoryConfig?): String?

    fun getStaticEditStoryConfig(): IStoryConfig?

    fun setAutoProcessBlock(block: ((Boolean) -> Unit)?)

    /**
     * finishBlock is nullable and receives a Boolean result; processEffectByLayerId does the same
     * for a single layer.
     */
    fun autoProcessEffect(finishBlock: ((Boolean) -> Unit)?)

    fun processEffectByLayerId(layerId: String, finishBlock: ((Boolean) -> Unit)?)

    fun setDyTextLayerVisible(layerId: String, show: Boolean)

    /**
     * All three containers are required, non-null ViewGroups.
     */
    fun initManualStaticEditView(
        oneLayerContainer: ViewGroup, templateLayoutContainer: ViewGroup, editingMaskContainer: ViewGroup
    )

    /**
     * cancelAdjustEdit, isAdjustChanged, clearAdjustSource and saveAdjustEdit together manage the
     * pending adjust edit.
     */
    fun cancelAdjustEdit()

    fun isAdjustChanged(): Boolean

    fun clearAdjustSource()

    fun saveAdjustEdit()

    fun clearSource()

    fun hideTargetLayer(layerId: String)

    fun hideLayers(layerId: String)

    fun hideLayersExcludeRefLayers(layerId: String)

    /**
     * Takes both the source bitmap and the result bitmap, plus an optional finishBlock.
     */
    fun updateBackground(layerId: String, srcBitmap: Bitmap, resultBitmap: Bitmap, finishBlock: (() -> Unit)?)

    fun getLayerBitmapForManualEdit(layerId: String): Bitmap?

    fun showAllLayerBitmap()

    /**
     * mode, ratio and padding have defaults, so a call may pass only layerRect.
     */
    fun refreshLayerRect(layerRect: Rect, mode: Int = 1, ratio: Float = 0f, padding: Int = 0)

    fun getLayerScreenRect(layerId: String): Rect?

    fun showTargetLayer(layerId: String)

    fun showAllLayers()

    fun getEnabledLayers(): List<ILayer>

    fun getAeTypeface(): List<ITypeface>?

    fun updateAeTextView(layerId: String, text: String)

    /**
     * The second overload also takes a filePath; both need a BitmapType.
     */
    fun updateTargetLayerImg(bgBitmap: Bitmap, layerId: String, bitmapType: BitmapType)

    fun updateTargetLayerImg(bgBitmap: Bitmap, layerId: String, filePath: String, bitmapType: BitmapType)

    /**
     * strength and intensity default to 0f, but bitmap follows them and must be passed, which
     * callers usually do by name.
     */
    fun saveBeautyResult(layerId: String, strength: Float = 0f, intensity: Float = 0f, bitmap: Bitmap, finishBlock: (() -> Unit)?)

    fun saveMakeupResult(layerId: String, res: Res?, strength: Float = 0f, bitmap: Bitmap, finishBlock: (() -> Unit)?)

    /**
     * needSave defaults to true, as in most save*Result methods that follow.
     */
    fun saveBlurResult(layerId: String, type: FaceSegmentView.BokehType, strength: Float, bitmap: Bitmap, needSave: Boolean = true, finishBlock: (() -> Unit)?)

    fun saveBokehResult(layerId: String, type: FaceSegmentView.BokehType, strength: Float, bitmap: Bitmap, bitmap1: Bitmap, needSave: Boolean = true, finishBlock: (() -> Unit)?)

    fun saveCombinationBmpResult(layerId: String, bmp1: Bitmap, bmp2: Bitmap, bmp3: Bitmap, bmp4: Bitmap, path1: String, path2: String, needSave: Boolean, finishBlock: (() -> Unit)?)

    /**
     * Has an empty default body, so an implementation that does not override it ignores the call
     * and never invokes finishBlock.
     */
    fun saveMultiExpResult(layerId: String, filterPath: String?, strength: Float?, mat: FloatArray, resultBmp: Bitmap, needSave: Boolean = true, finishBlock: (() -> Unit)?) {}

    /**
     * Takes the action as well as the result and source bitmaps.
     */
    fun saveSTResult(layerId: String, result: Bitmap, bitmap: Bitmap, action: IAction, needSave: Boolean = true, finishBlock: (() -> Unit)?)

    fun saveBackgroundResult(layerId: String, resultBitmap: Bitmap, bitmap: Bitmap, finishBlock: (() -> Unit)?,)

    /**
     * Takes four bitmaps and the KSizeLevel used for the segmentation result.
     */
    fun saveSegmentResult(layerId: String, bitmapSource: Bitmap, maskBitmap: Bitmap, splitSegBmp: Bitmap, bitmap: Bitmap, level: KSizeLevel, needSave: Boolean = true, finishBlock: (() -> Unit)?)

    /**
     * Unlike the other save methods, the bitmap here is nullable.
     */
    fun saveStrokeResult(layerId: String, strokeResultInfo: StrokeResultInfo, bitmap: Bitmap?, needSave: Boolean = true, finishBlock: (() -> Unit)?)

    fun saveSplitColorsResult(layerId: String, mSplitColorEditParam: SplitColorEditParam, bitmap: Bitmap, needSave: Boolean = true, finishBlock: (() -> Unit)?)

    fun saveFilterResult(layerId: String, name: String, intensity: Float = 0f, bitmap: Bitmap, needSave: Boolean = true, finishBlock: (() -> Unit)?)

    /**
     * The callback may receive null instead of a list of ratios.
     */
    fun getLayoutRatios(context: Context, layerId: String, isCircle: Boolean, callback: (MutableList<LayerRatiosSize>?) -> Unit)

    /**
     * Returns a nullable mutable map from String keys to Point values.
     */
    fun getLayerRatios(): MutableMap<String, Point>?
}
