package com.calnonex.component.base.empty_component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import com.cydelor.facesegment.FaceSegmentView
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.EnumComponentType
import com.calnonex.component.base.bmppool.BitmapPool
import com.calnonex.component.base.component.edit.SplitColorEditParam
import com.calnonex.component.base.component.edit.param.BgEditParam
import com.calnonex.component.base.component.edit.param.BlurEditParams
import com.calnonex.component.base.component.edit.param.BokehEditParam2
import com.calnonex.component.base.component.edit.param.BokehEditParams
import com.calnonex.component.base.component.edit.param.CartoonEditParams
import com.calnonex.component.base.component.edit.param.DoubleExposureEditParam
import com.calnonex.component.base.component.edit.param.EditParamBase
import com.calnonex.component.base.component.edit.param.FaceEditParams
import com.calnonex.component.base.component.edit.param.FilterEditParam
import com.calnonex.component.base.component.edit.param.FilterEditParams
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.BitmapType
import com.calnonex.component.base.component.static_edit.FloatSource
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.ILayerModel
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.static_edit.LayerRatiosSize
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.ITypeface
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.stroke.StrokeResultInfo
import com.calnonex.component.base.component.stroke.StrokeType
import com.calnonex.component.base.component.text.AeTextView
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextElement
import com.calnonex.component.base.LayerData
import com.calnonex.component.base.listener.StatusListener
import com.calnonex.component.base.res.Res

/**
 * Every member is an override of IStaticEditComponent. The bitmap-pool pair hands off to the
 * interface's own default bodies, the canvas size is a fixed value, and the one-pixel group setter
 * does nothing.
 */
class EmptyStaticEditComponent : IStaticEditComponent {
    /**
     * The pool is forwarded unchanged to the interface's default setter, null included, so
     * whatever that default does with the pool or with null applies here as well.
     */
    override fun setBmpPool(pool: BitmapPool?) {
        super.setBmpPool(pool)
    }

    /**
     * This returns the interface default's pool as is. The declared return type is non-null, so
     * callers may use the result without a null check.
     */
    override val bmpPool: BitmapPool
        get() = super.bmpPool

    /**
     * A new Point is built on each call, with x and y both 0, so every caller sees a 0×0 canvas.
     * Changing the returned object touches no shared state. A ratio taken from these values is
     * undefined: integer division by the width or height throws ArithmeticException, while float
     * division gives Infinity or NaN.
     */
    override fun getCanvasSize(): Point = Point()

    /**
     * The group is ignored and no reference is kept, so this object never holds on to the passed
     * view hierarchy.
     */
    override fun setOnePixelGroup(group: ViewGroup?) {
    }

    /**
     * Even after setOnePixelGroup has been called, this throws rather than handing back that
     * group, because the setter keeps no reference. No call order makes it return.
     */
    override fun getOnePixelGroup(): ViewGroup {
        TODO("Not yet implemented")
    }

    /**
     * The listener is not registered, so no async action status ever reaches it.
     */
    override fun setAsyncActionListener(listenr: StatusListener) {
        TODO("Not yet implemented")
    }

    /**
     * Throws for every layer id, the empty string included, so no task uid is ever available for
     * comparison.
     */
    override fun getTaskUid(layerId: String): String {
        TODO("Not yet implemented")
    }

    /**
     * finishBlock is never invoked with either true or false. A caller that only resumes inside
     * the block stays waiting unless it catches the Error.
     */
    override fun retryActions(layerId: String, finishBlock: (Boolean) -> Unit) {
        TODO("Not yet implemented")
    }

    /**
     * No list comes back, empty or not, so a caller cannot read "nothing unsupported" from the
     * result.
     */
    override fun getTemplateUnsupportedFeature(layerId: String): List<EnumComponentType> {
        TODO("Not yet implemented")
    }

    /**
     * Neither editPath nor actionPath is opened, and no edit params change.
     */
    override fun recoverEditParamsFromJson(editPath: String, actionPath: String) {
        TODO("Not yet implemented")
    }

    /**
     * No file is written and no Pair of paths is returned.
     */
    override fun saveEditParamsToJson(editPath: String, actionPath: String): Pair<String, String> {
        TODO("Not yet implemented")
    }

    /**
     * Like every release member below, this throws. A teardown that calls several of them in a row
     * stops at the first one unless each call is wrapped.
     */
    override fun releaseEditParamP2_1() {
        TODO("Not yet implemented")
    }

    /**
     * decreaseAll may be null or not; the call fails the same way.
     */
    override fun releaseAllStaticCellView(decreaseAll: String?) {
        TODO("Not yet implemented")
    }

    override fun releaseView() {
        TODO("Not yet implemented")
    }

    /**
     * finishBlock may be null; when it is not null, it is still never called.
     */
    override fun processEffectByLayerId(layerId: String, finishBlock: ((Boolean) -> Unit)?) {
        TODO("Not yet implemented")
    }

    /**
     * Auto processing never starts, so finishBlock never reports a result.
     */
    override fun autoProcessEffect(finishBlock: ((Boolean) -> Unit)?) {
        TODO("Not yet implemented")
    }

    /**
     * The block is not stored, so no later processing step could call it either.
     */
    override fun setAutoProcessBlock(callback: ((Boolean) -> Unit)?) {
        TODO("Not yet implemented")
    }

    /**
     * Both overloads of this update throw, with or without localPath. The bitmap stays with the
     * caller, and nothing here recycles it.
     */
    override fun updateTargetLayerImg(
        bitmap: Bitmap,
        localPath: String,
        layerId: String,
        type: BitmapType
    ) {
        TODO("Not yet implemented")
    }

    override fun updateTargetLayerImg(
        bitmap: Bitmap,
        layerId: String,
        type: BitmapType
    ) {
        TODO("Not yet implemented")
    }

    /**
     * adjust may be null; no layer bitmap is freed either way.
     */
    override fun releaseLayerBitmap(adjust: String?) {
        TODO("Not yet implemented")
    }

    override fun releaseLayerBitmapViaLayerId(layerId: String) {
        TODO("Not yet implemented")
    }

    /**
     * Clearing and cancelling an adjust edit both throw, and no adjust state exists here to act
     * on.
     */
    override fun clearAdjustSource() {
        TODO("Not yet implemented")
    }

    override fun cancelAdjustEdit() {
        TODO("Not yet implemented")
    }

    /**
     * The return type is nullable, but an unknown layer id never yields null: every call throws.
     */
    override fun getDyTextViewsViaLayerId(layerId: String): TextElement? {
        TODO("Not yet implemented")
    }

    /**
     * No list is returned, not even an empty mutable one.
     */
    override fun getDyTextViewConfigsForPreview(): MutableList<IDynamicTextConfig> {
        TODO("Not yet implemented")
    }

    /**
     * As with the dynamic text lookup above, a null result never occurs.
     */
    override fun getAeTextViewByLayerId(layerId: String): AeTextView? {
        TODO("Not yet implemented")
    }

    override fun getVideoSegmentParam(layerId: String): CartoonEditParams {
        TODO("Not yet implemented")
    }

    /**
     * Neither this nor getAeTextLayerData returns a list, so code that iterates text layer data
     * needs its own guard.
     */
    override fun getTextLayerData(): MutableList<Any> {
        TODO("Not yet implemented")
    }

    override fun setDyTextLayerVisible(layerId: String, visible: Boolean) {
        TODO("Not yet implemented")
    }

    /**
     * editConfig is not applied to any layer.
     */
    override fun updateDyTextLayer(layerId: String, editConfig: IDynamicTextConfig) {
        TODO("Not yet implemented")
    }

    /**
     * finishBlock never receives a layer id, so a caller keyed on the new id never learns one.
     * isNewStory makes no difference to the outcome.
     */
    override fun addDyTextLayer(
        isNewStory: Boolean,
        config: IDynamicTextConfig,
        finishBlock: ((String) -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    /**
     * The AE text is not set on any view.
     */
    override fun updateAeTextView(aetext: String, layerId: String) {
        TODO("Not yet implemented")
    }

    override fun deleteDyText(layerId: String) {
        TODO("Not yet implemented")
    }

    /**
     * layerData is not kept as the selection.
     */
    override fun updateSelectedLayer(layerData: LayerData) {
        TODO("Not yet implemented")
    }

    override fun getAeTextLayerData(): List<Any> {
        TODO("Not yet implemented")
    }

    override fun getAeTextLayers(): MutableList<ILayer> {
        TODO("Not yet implemented")
    }

    /**
     * No file is copied from srcPath to targetPath, and callback never gets true or false.
     */
    override fun copyTextLayerData(
        isNewStory: Boolean,
        srcPath: String,
        targetPath: String,
        callback: ((Boolean) -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Both configs may be null, and callback is not called in any case.
     */
    override fun recoverTextEffectFile(
        config: IDynamicTextConfig?,
        copyConfig: IDynamicTextConfig?,
        callback: ((Boolean) -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun getAeTypeface(): List<ITypeface> {
        TODO("Not yet implemented")
    }

    /**
     * None of rect, layerScreenIndex, screenWHRatio or textInitialMatrixTransX is read, and no
     * selection rect is laid out.
     */
    override fun refreshLayerRect(
        rect: Rect,
        layerScreenIndex: Int,
        screenWHRatio: Float,
        textInitialMatrixTransX: Int
    ) {
        TODO("Not yet implemented")
    }

    /**
     * The rect colour, rect and border width setters all throw, so no selection rect is drawn or
     * styled.
     */
    override fun updateRectColor(colorInt: Int) {
        TODO("Not yet implemented")
    }

    override fun setRect(rect: Rect) {
        TODO("Not yet implemented")
    }

    override fun updateRectBorderWidth(borderWidth: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Both layer lists, the enabled layers and all layers, throw instead of returning empty lists.
     * Code that loops over layers must guard the call.
     */
    override fun getEnabledLayers(): MutableList<ILayer> {
        TODO("Not yet implemented")
    }

    override fun getLayers(): MutableList<ILayer> {
        TODO("Not yet implemented")
    }

    /**
     * There is no current layer id to read. setCurrentLayerId just below throws too, so setting an
     * id first does not help.
     */
    override fun getCurrentLayerId(): String {
        TODO("Not yet implemented")
    }

    override fun setCurrentLayerId(layerId: String) {
        TODO("Not yet implemented")
    }

    /**
     * No screen Rect is built for any layer.
     */
    override fun getLayerScreenRect(layerId: String): Rect {
        TODO("Not yet implemented")
    }

    /**
     * Every show and hide member from here down to showAllLayers throws, so no layer's visibility
     * ever changes.
     */
    override fun showAllLayerBitmap() {
        TODO("Not yet implemented")
    }

    override fun hideLayersExcludeRefLayers(excludeLayerId: String) {
        TODO("Not yet implemented")
    }

    override fun hideLayers(excludeLayerId: String) {
        TODO("Not yet implemented")
    }

    override fun hideTargetLayer(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun showTargetLayer(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun showAllLayers() {
        TODO("Not yet implemented")
    }

    /**
     * No colour int is returned, not even 0.
     */
    override fun getBgColor(): Int {
        TODO("Not yet implemented")
    }

    /**
     * Both overloads throw, so no image path, single or in a list, is loaded into a layer. An
     * empty imgPaths list throws too.
     */
    override fun setBitmapToLayer(imgPath: String, layerId: String) {
        TODO("Not yet implemented")
    }

    override fun setBitmapToLayer(imgPaths: List<String>) {
        TODO("Not yet implemented")
    }

    /**
     * isCurrently makes no difference, and nothing is saved.
     */
    override fun saveParamEdit(layerId: String, isCurrently: Boolean) {
        TODO("Not yet implemented")
    }

    override fun resetEditableMediaLayerViaId(layerId: String) {
        TODO("Not yet implemented")
    }

    /**
     * Cancelling and both keepBmpEdit overloads below throw, so an edit can be neither kept nor
     * cancelled.
     */
    override fun cancelBmpEdit(layerId: String, actionType: ActionType) {
        TODO("Not yet implemented")
    }

    override fun keepBmpEdit(layerId: String) {
        TODO("Not yet implemented")
    }

    override fun keepBmpEdit(
        layerId: String,
        actionType: ActionType,
        disableClearInnerEditBmpMap: Boolean,
    ) {
        TODO("Not yet implemented")
    }

    /**
     * No earlier edit param exists to recover from.
     */
    override fun recoverBmpFromLastEditParam(layerId: String) {
        TODO("Not yet implemented")
    }

    /**
     * The return type is nullable, yet a null for an action that has not run is never given.
     */
    override fun getActionState(layerId: String, actionType: ActionType): ActionResult? {
        TODO("Not yet implemented")
    }

    override fun getLayerActionsResultList(layerId: String): MutableList<ActionResult> {
        TODO("Not yet implemented")
    }

    override fun getLayerActionsState(layerId: String): Boolean {
        TODO("Not yet implemented")
    }

    override fun getMediaImageLayers(): MutableList<ILayerModel> {
        TODO("Not yet implemented")
    }

    /**
     * This count throws as well, so it cannot serve as a cheap zero check before
     * getMediaImageLayers.
     */
    override fun getMediaImageCount(): Int {
        TODO("Not yet implemented")
    }

    /**
     * The config is not kept, so getConfig below has nothing to return and throws whatever was
     * passed here.
     */
    override fun setConfig(config: IStaticEditConfig) {
        TODO("Not yet implemented")
    }

    override fun getConfig(): IStaticEditConfig {
        TODO("Not yet implemented")
    }

    /**
     * No duration is returned, not even 0.
     */
    override fun getModelDuration(): Long {
        TODO("Not yet implemented")
    }

    /**
     * The map's return type is nullable, but null is never returned.
     */
    override fun getLayerRatios(): MutableMap<String, Point>? {
        TODO("Not yet implemented")
    }

    /**
     * The callback is not registered. conditionReady, the effect start and finish events and the
     * cell clicks of IStaticEditCallback therefore never reach a screen.
     */
    override fun setCallback(callback: IStaticEditCallback?) {
        TODO("Not yet implemented")
    }

    /**
     * Adding and removing an IParamEditCallback both throw, so neither onParamEditFinish nor
     * onParamEditError is ever delivered from here.
     */
    override fun setEditParamCallback(callbackI: IParamEditCallback) {
        TODO("Not yet implemented")
    }

    override fun removeEditParamCallback(callbackI: IParamEditCallback) {
        TODO("Not yet implemented")
    }

    /**
     * No View exists to attach, so a caller adding the result to a layout gets the Error first.
     */
    override fun getStaticEditView(): View {
        TODO("Not yet implemented")
    }

    /**
     * None of the three containers receives a child view.
     */
    override fun initManualStaticEditView(
        staticEditViewContainer: ViewGroup,
        staticEditTouchViewContainer: ViewGroup,
        selectedRectContainer: ViewGroup
    ) {
        TODO("Not yet implemented")
    }

    override fun resetTouchViewPivot(view: View) {
        TODO("Not yet implemented")
    }

    /**
     * The music, story and sticker queries throw rather than returning null or an empty list.
     */
    override fun getBgMusicConfig(): IMusicConfig? {
        TODO("Not yet implemented")
    }

    override fun getMyStoryConfig(): IStoryConfig? {
        TODO("Not yet implemented")
    }

    override fun getStickerConfig(): MutableList<IStickerConfig> {
        TODO("Not yet implemented")
    }

    /**
     * Both position checks throw, so a layer is reported neither above nor below a media layer.
     */
    override fun isAboveMediaLayer(layerId: String): Boolean {
        TODO("Not yet implemented")
    }

    override fun isBelowMediaLayer(layerId: String): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * The two getLayerData overloads behave alike: there is no list for all layers and no single
     * entry for an id, not even null.
     */
    override fun getLayerData(): MutableList<ILayerImageData> {
        TODO("Not yet implemented")
    }

    /**
     * None of the layer data lists from here through getEditableMediaId comes back empty; each
     * call throws.
     */
    override fun getAllLayerData(): List<ILayerImageData> {
        TODO("Not yet implemented")
    }

    override fun getAllEditableLayerData(): List<ILayerImageData> {
        TODO("Not yet implemented")
    }

    override fun getTargetMediaLayerData(layerId: String): List<ILayerImageData> {
        TODO("Not yet implemented")
    }

    override fun getEditableMediaId(): List<String> {
        TODO("Not yet implemented")
    }

    override fun getLayerData(layerId: String): ILayerImageData? {
        TODO("Not yet implemented")
    }

    /**
     * enable is not applied, and the layer keeps whatever state it had.
     */
    override fun enableLayerViaId(layerId: String, enable: Boolean) {
        TODO("Not yet implemented")
    }

    /**
     * The block is not kept, so it never runs after a cut-out save.
     */
    override fun setEditSaveBlockForCutout(block: (() -> Unit)?) {
        TODO("Not yet implemented")
    }

    /**
     * No stroke is drawn. green, blue and matFile may be null without changing the outcome.
     */
    override fun strokeEdit(
        layId: String,
        strokeType: StrokeType,
        strokeRes: String,
        red: Float,
        green: Float?,
        blue: Float?,
        matFile: String?,
        rootPath: String,
        initDefaultGray: Boolean
    ) {
        TODO("Not yet implemented")
    }

    /**
     * The onePixelGroup argument gets no child view.
     */
    override fun splitColorEdit(
        layerId: String,
        r: Float,
        g: Float,
        b: Float,
        filterPath: String,
        onePixelGroup: ViewGroup
    ) {
        TODO("Not yet implemented")
    }

    /**
     * mat is not read, so its length does not matter.
     */
    override fun doubleExposureEdit(
        viewGroup: ViewGroup,
        layId: String,
        filterPath: String,
        intensity: Float,
        mat: FloatArray,
        useCommonBmp: Boolean,
    ) {
        TODO("Not yet implemented")
    }

    override fun stEdit(layId: String, stName: BokehEditParams, saveParam: Boolean) {
        TODO("Not yet implemented")
    }

    override fun removeStEdit(layId: String) {
        TODO("Not yet implemented")
    }

    override fun videoSegmentEdit(
        layId: String,
        saveParam: Boolean
    ) {
        TODO("Not yet implemented")
    }

    override fun bgEdit(
        layId: String,
        bgPath: String,
        saveParam: Boolean
    ) {
        TODO("Not yet implemented")
    }

    /**
     * The blur and bokeh edits throw for every BokehType, level and intensity.
     */
    override fun blurEdit(
        layId: String,
        blurType: FaceSegmentView.BokehType,
        level: Int,
        saveParam: Boolean
    ) {
        TODO("Not yet implemented")
    }

    override fun filterEdit(
        layId: String,
        filterPath: String,
        intensity: Float,
        onePixelGroup: ViewGroup,
        isLinen: Boolean,
        isSaveProgressState: Boolean,
    ) {
        TODO("Not yet implemented")
    }

    override fun bokenEdit(
        layId: String,
        bokenType: FaceSegmentView.BokehType,
        intensity: Float,
        saveParam: Boolean
    ) {
        TODO("Not yet implemented")
    }

    /**
     * No mask is cut for any KSizeLevel, NONE included.
     */
    override fun cutOutEdit(
        layId: String,
        kSizeLevel: KSizeLevel,
        saveParam: Boolean
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Every param getter from here to getBokehEditParam is declared nullable, yet none ever
     * returns null. Each call throws, whatever the layer id.
     */
    override fun getStrokeEditParam(layerId: String): EditParamBase? {
        TODO("Not yet implemented")
    }

    override fun getCutoutOrginEditParam(layerId: String): BlurEditParams? {
        TODO("Not yet implemented")
    }

    override fun getSplitColorParam(layerId: String): FaceEditParams? {
        TODO("Not yet implemented")
    }

    override fun getCutoutEditParam(layerId: String): BlurEditParams? {
        TODO("Not yet implemented")
    }

    override fun getBgEditParam(layerId: String): BgEditParam? {
        TODO("Not yet implemented")
    }

    override fun getFilterEditParam(
        layerId: String,
        isLinen: Boolean,
    ): FilterEditParam? {
        TODO("Not yet implemented")
    }

    override fun getStEditParam(layerId: String): FilterEditParams? {
        TODO("Not yet implemented")
    }

    override fun getDoubleExposureEditParam(layerId: String): DoubleExposureEditParam? {
        TODO("Not yet implemented")
    }

    override fun getBokehEditParam(layerId: String): BokehEditParam2? {
        TODO("Not yet implemented")
    }

    /**
     * Like every save…Result member in this class, this throws before reading its bitmaps, so none
     * is stored or recycled. The block, null or not, never runs, and removeSource has no effect.
     */
    override fun saveFilterResult(
        layerId: String,
        filterPath: String,
        intensity: Float,
        filterBitmap: Bitmap,
        removeSource: Boolean,
        block: (() -> Unit)?,
    ) {
        TODO("Not yet implemented")
    }

    override fun saveStrokeResult(
        layerId: String,
        strokeResultInfo: StrokeResultInfo,
        bitmap: Bitmap?,
        removeSource: Boolean,
        block: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    /**
     * The saveNew… members down to saveNewSplitColorBmp take non-null finish blocks, and none of
     * them is ever invoked. A caller that sequences work after the save never proceeds.
     */
    override fun saveNewBokehBmp(layerId: String, bokehBmp: Bitmap, finishBlock: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun saveNewBgBmp(
        layerId: String,
        bgBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun saveNewFilterBmp(layerId: String, filterBmp: Bitmap, finishBlock: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun saveNewDoubleExposureBmp(
        layerId: String,
        doubleExposureBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun saveNewSTBmp(
        layerId: String,
        sourceBmp: Bitmap,
        stBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun saveNewStrokeBmp(layerId: String, strokeBmp: Bitmap, finishBlock: () -> Unit) {
        TODO("Not yet implemented")
    }

    override fun saveNewSplitColorBmp(
        layerId: String,
        splitBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        TODO("Not yet implemented")
    }

    /**
     * No count is returned, not even 0.
     */
    override fun getLayerCount(): Int {
        TODO("Not yet implemented")
    }

    /**
     * width and height are not read, so zero or negative sizes give the same Error as valid ones.
     */
    override fun getLayerBitmap(layerId: String, width: Int, height: Int): Bitmap? {
        TODO("Not yet implemented")
    }

    override fun getLayerBitmapForManualEdit(layerId: String): Bitmap? {
        TODO("Not yet implemented")
    }

    override fun getMediaLayerBitmapWithBlend(layerId: String): Bitmap? {
        TODO("Not yet implemented")
    }

    /**
     * finishBlock never gets a list or null, and layoutPath is not opened.
     */
    override fun getLayoutRatios(
        context: Context,
        layoutPath: String,
        isStoreDataForCellEffect: Boolean,
        finishBlock: (MutableList<LayerRatiosSize>?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    /**
     * No bitmap is drawn at any size.
     */
    override fun getEditBitmap(width: Int, height: Int): Bitmap? {
        TODO("Not yet implemented")
    }

    override fun getLayerBitmapRect(layerId: String): Rect? {
        TODO("Not yet implemented")
    }

    override fun getDynamicTextConfig(): MutableList<IDynamicTextConfig> {
        TODO("Not yet implemented")
    }

    /**
     * The cell view lookups here and below throw rather than returning null for a missing layer.
     */
    override fun getBgCellViewViaFrontLayerId(layerId: String): IStaticCellView? {
        TODO("Not yet implemented")
    }

    override fun getCellViewViaLayerId(layerId: String): IStaticCellView? {
        TODO("Not yet implemented")
    }

    override fun getLayerP2_1BmpViaId(layerId: String): Bitmap? {
        TODO("Not yet implemented")
    }

    override fun getCurrentEditCellView(): IStaticCellView? {
        TODO("Not yet implemented")
    }

    /**
     * finishBlock never receives a CloudResult or null, whatever value and kSizeLevel are passed.
     */
    override fun checkMask(
        layerId: String,
        value: Int?,
        kSizeLevel: KSizeLevel,
        finishBlock: (CloudResult?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun clearLayerEditParam(layerId: String) {
        TODO("Not yet implemented")
    }

    /**
     * No action is classified: the call throws rather than answering false.
     */
    override fun isAIGCAction(action: IAction): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * The host is not kept.
     */
    override fun setAIGCHost(host: String) {
        TODO("Not yet implemented")
    }

    /**
     * Starting and cancelling an AIGC job both throw, and cellView and action are left as passed.
     */
    override fun startAIGCByJobId(jobId: String, cellView: IStaticCellView, action: IAction) {
        TODO("Not yet implemented")
    }

    override fun cancelAIGC(cellView: IStaticCellView, action: IAction) {
        TODO("Not yet implemented")
    }

    /**
     * res may be null; the makeup bitmap is not stored either way.
     */
    override fun saveMakeupResult(
        layerId: String,
        res: Res?,
        intensity: Float,
        makeupBitmap: Bitmap,
        block: (() -> Unit)?,
    ) {
        TODO("Not yet implemented")
    }

    override fun saveBeautyResult(
        layerId: String,
        red: Float,
        green: Float,
        beautyBitmap: Bitmap,
        block: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveSplitColorsResult(
        layerId: String,
        editParam: SplitColorEditParam,
        splitColorsBitmap: Bitmap,
        removeSource: Boolean,
        block: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveBlurResult(
        layerId: String,
        blurType: FaceSegmentView.BokehType,
        intensity: Float,
        blurBitmap: Bitmap,
        removeSource: Boolean,
        block: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveSTResult(
        layerId: String,
        stBmp: Bitmap,
        sourceBmp: Bitmap,
        iAction: IAction,
        removeSource: Boolean,
        block: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveSegmentResult(
        layerId: String,
        maskBitmap: Bitmap,
        orgmaskBitmap: Bitmap,
        segmentBitmap: Bitmap,
        sourceBitmap: Bitmap,
        kSizeLevel: KSizeLevel,
        removeSource: Boolean,
        block: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveCombinationBmpResult(
        layerId: String,
        combinationSourceBmp: Bitmap,
        combinationMaskBmp: Bitmap,
        combinationBmp: Bitmap,
        sourceBmp: Bitmap,
        combinationName: String,
        combinationParams: String,
        removeSource: Boolean,
        block: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveMultiExpResult(
        layerId: String,
        filterPath: String?,
        intensity: Float?,
        mat: FloatArray,
        resultBmp: Bitmap,
        removeSource: Boolean,
        block: (() -> Unit)?,
    ) {
        TODO("Not yet implemented")
    }

    override fun saveBokehResult(
        layerId: String,
        blurType: FaceSegmentView.BokehType,
        intensity: Float,
        blurBitmap: Bitmap,
        maskBmp: Bitmap,
        removeSource: Boolean,
        block: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun clearResForDefaultAction() {
        TODO("Not yet implemented")
    }

    override fun clearLayerBmpForReplace(layerId: String) {
        TODO("Not yet implemented")
    }

    /**
     * No path comes back. path and config may each be null without changing the outcome.
     */
    override fun saveStaticEditStoryConfig(path: String?, config: IStoryConfig?): String {
        TODO("Not yet implemented")
    }

    override fun getStaticEditStoryConfig(): IStoryConfig? {
        TODO("Not yet implemented")
    }

    /**
     * Both setResToLayer overloads throw, so finishBlock never runs, even for an empty list.
     */
    override fun setResToLayer(
        imgPath: Pair<String, String>,
        layerId: String,
        finishBlock: () -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun setResToLayer(
        imgPaths: List<Pair<String, String>>,
        finishBlock: () -> Unit
    ) {
        TODO("Not yet implemented")
    }

    /**
     * pure makes no difference, and the layer keeps its float source.
     */
    override fun replaceFloatSource(newSource: FloatSource, layerId: String, pure: Boolean) {
        TODO("Not yet implemented")
    }

    /**
     * updateBackground and saveBackgroundResult behave alike: neither bitmap is used, and callback
     * is never called.
     */
    override fun updateBackground(
        layerId: String,
        frontBmp: Bitmap,
        newBackground: Bitmap,
        callback: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun saveBackgroundResult(
        layerId: String,
        frontBmp: Bitmap,
        newBackground: Bitmap,
        callback: (() -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun clearSource() {
        TODO("Not yet implemented")
    }

    /**
     * This throws rather than answering false, so it cannot guard a call to saveAdjustEdit.
     */
    override fun isAdjustChanged(): Boolean {
        TODO("Not yet implemented")
    }

    override fun saveAdjustEdit() {
        TODO("Not yet implemented")
    }

    /**
     * Setting the host and cancelling face driving both throw, and cellView and action are not
     * touched.
     */
    override fun setTencentFaceDriverHost(host: String) {
        TODO("Not yet implemented")
    }

    override fun cancelTencentFaceDriven(
        cellView: IStaticCellView,
        action: IAction
    ) {
        TODO("Not yet implemented")
    }

}
