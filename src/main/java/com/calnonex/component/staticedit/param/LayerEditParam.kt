/*
 * Keeps the whole editing state of one image layer in a single mutable object: status flags,
 * working bitmaps, file paths of intermediate and final results, and the settings of each effect
 * (bokeh, blur, filter, stroke, split colors, cartoon, face and cloud styles). Nearly all members
 * are plain accessors that the implemented interfaces require, so edit steps write their outputs
 * here and later steps read them back. Six bitmap slots own what they hold: replacing or clearing
 * one hands the previous bitmap to the shared bitmap pool, or for the cartoon mask recycles it, so
 * callers must not keep using a bitmap after swapping it out. copy() builds a separate layer from
 * a chosen subset of fields with fresh bitmap copies, getPathForAction() picks the stored value
 * that belongs to an action with the segment path as fallback, and the Parcelable side writes only
 * a marker int, so parcelling yields a default layer.
 */
package com.calnonex.component.staticedit.param

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.ComponentConstants
import com.calnonex.component.base.ComponentFactory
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
import com.calnonex.component.base.component.edit.param.IEditParam
import com.calnonex.component.base.component.edit.param.SplitEditParams
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.stroke.StrokeType
import com.calnonex.component.base.utils.BitmapUtils

/**
 * One instance serves every edit interface at once, so a setter called through any of them lands
 * in the same field and is seen by all the others; there is no per-effect copy of shared values
 * such as the segment path or stroke type.
 */
class LayerEditParam : EditParamBase, FilterEditParam, DoubleExposureEditParam, BokehEditParam2,
    FilterEditParams, BgEditParam, BlurEditParams, BokehEditParams, FaceEditParams,
    CartoonEditParams, SplitEditParams, IEditParam, Parcelable {

    /**
     * Plain flags with no checks between them; copy() carries over reversed, refreshNeeded,
     * enabled, resultReady and needFace, while segmentReady, hidden, keepOriginal and cropped
     * start again as false in a copy.
     */
    private var segmentReady: Boolean = false
    private var hidden: Boolean = false
    private var reversed: Boolean = false
    private var keepOriginal: Boolean = false
    private var cropped: Boolean = false
    private var refreshNeeded: Boolean = false
    private var enabled: Boolean = false
    private var resultReady: Boolean = false
    private var needFace: Boolean = false

    /**
     * Owned slot: setCutoutBitmap returns the replaced bitmap to the bitmap pool, and copy() gives
     * the new layer its own copy of it.
     */
    private var cutoutBitmap: Bitmap? = null
    /**
     * The property's JVM accessors are renamed because the class also declares setMaskBitmap and
     * getMaskBitmap functions, which would otherwise clash with the generated accessors.
     */
    @get:JvmName("maskBitmapValue")
    var maskBitmap: Bitmap? = null
        @JvmName("setMaskBitmapValue") set(value) {
            // Only a different bitmap releases the old one; setting the bitmap that is already
            // held does nothing, so the slot never ends up pointing at a bitmap it has just given
            // back to the pool.
            if (field != value) {
                val old = field
                // A bitmap that is already recycled is not passed to the pool again.
                if (old != null && !old.isRecycled) {
                    ComponentFactory.getInstance().bitmapPool.recycleBitmap(old)
                }
            }
            field = value
        }
    /**
     * Foreground, background and source are pooled on replace like the cutout; the cartoon mask is
     * recycled outright in its setter.
     */
    private var foregroundBitmap: Bitmap? = null
    private var backgroundBitmap: Bitmap? = null
    private var cartoonMaskBitmap: Bitmap? = null
    private var sourceBitmap: Bitmap? = null

    /**
     * Nullable, unlike most string fields here, so callers reading it must handle null as well as
     * an empty string.
     */
    private var cloudalgoParams: String? = null

    private var layerId = ""
    private var tencentPath = ""
    private var templateId = ""
    private var projectId = ""
    private var videoRatio = ""
    /**
     * Three states (true, false, null) are kept; copy() passes the value through unchanged, null
     * included.
     */
    private var synchronize: Boolean? = true

    private var segmentPath = ""

    private var hairPath = ""

    private var cartoonPath = ""

    private var gifPath = ""

    /**
     * Starts at the shared default from ComponentConstants and is copied as is.
     */
    private var maskColor: Int = ComponentConstants.DEFAULT_MASK_COLOR

    private var sizeLevel = KSizeLevel.NONE

    // === bokeh ===

    private var faceSegPath = ""

    private var blurPath = ""

    private var bokehPath = ""

    /**
     * Renamed JVM accessors avoid a clash with the explicit getBgPath and setBgPath functions
     * below, which read and write this same field.
     */
    @get:JvmName("bgPathValue") @set:JvmName("setBgPathValue")
    var bgPath = ""

    /**
     * The bokeh type and the bokeh render type are two separate fields, both starting at DISK;
     * setting one never changes the other.
     */
    private var bokehType = FaceSegmentView.BokehType.DISK

    /**
     * Starts at -1 until a value is set; copy() carries whatever value is held, -1 included.
     */
    private var bokehStrength = -1f

    private var bokehMaskPath = ""
    private var bokehFilePath = ""

    private var bokehRenderType = FaceSegmentView.BokehType.DISK

    private var bokehIntensity = -1f

    private var blurFilePath = ""
    /**
     * Read through isBlurEnabled, written only through setBlurEnabled and copy().
     */
    private var blurEnabled = true

    private var blurMaskPath = ""

    // === stroke ===
    private var strokeSize = 5.0f

    // === splitColor ===
    private var colorMatrix: FloatArray =
        floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

    /**
     * Filter and multiple exposure settings; opacity starts at 0 and autoAdjust at true.
     */
    private var multiExposurePath = ""
    private var filterPath = ""
    private var opacity = 0f
    private var autoAdjust = true
    private var filterId = ""

    /**
     * The defaults do not follow the rule setStrokeType keeps: until setStrokeType or setStyleName
     * runs, strokeType is NONE while showFace is true.
     */
    private var strokeType: StrokeType = StrokeType.NONE

    private var cartoonStyle = ""
    private var hairStrength = 10f
    private var ratioScale = 1f
    private var scale = 0f
    private var styleName = ""
    private var rootPath = ""
    /**
     * Written directly by setShowFace and indirectly by every setStrokeType call, which overwrites
     * it.
     */
    private var showFace = true
    private var lutIndex = -1

    private var smearPath = ""

    /**
     * Nullable factors starting at 1; copy() passes null through unchanged.
     */
    private var sizeFactor: Float? = 1f
    private var alphaFactor: Float? = 1f
    private var contrastFactor: Float? = 1f

    /**
     * Nullable but starts as an empty string.
     */
    private var effectTag: String? = ""
    private var lineOpacity = 0.75f

    /**
     * Renamed JVM accessors avoid a clash with getSplitColors and setSplitColors below, which use
     * this same field.
     */
    @get:JvmName("splitColorsValue") @set:JvmName("setSplitColorsValue")
    var splitColors = ""
    /**
     * Public and not carried over by copy().
     */
    var textValue = ""
    private var cartoonMaskPath = ""
    private var referencePath = ""

    private var smearStylePath = ""
    private var stickerPath = ""

    private var gender = ""
    private var age = ""
    private var effectType = ""
    private var emotion = ""
    private var autoCut = true
    private var modId = ""

    /**
     * Working, result and backup paths; copy() carries all three, while reset() clears only the
     * working path.
     */
    private var tmpPath = ""
    private var resultPath = ""
    private var backupPath = ""

    private var cloudalgoPath = ""
    private var style = ""
    private var ratio = ""

    // Results and paths that the edit steps record on the layer.
    private var aigcPath: String = ""
    /**
     * Each step path here is written through its setter; only p2Path, p2_1Path, stP2Path and a few
     * others below also have a getter in this class.
     */
    fun setAigcPath(value: String) { aigcPath = value }
    private var applyPath: String = ""
    fun setApplyPath(value: String) { applyPath = value }
    private var blurP21Path: String = ""
    fun setBlurP21Path(value: String) { blurP21Path = value }
    private var multiExpFilterPath: String = ""
    fun setMultiExpFilterPath(value: String) { multiExpFilterPath = value }
    private var multiExpP2_1Path: String = ""
    fun setMultiExpP2_1Path(value: String) { multiExpP2_1Path = value }
    private var p2_1TargetPath: String = ""
    fun setP2_1TargetPath(value: String) { p2_1TargetPath = value }
    private var roiSegmentPath: String = ""
    fun setRoiSegmentPath(value: String) { roiSegmentPath = value }
    private var skyMaskPath: String = ""
    fun setSkyMaskPath(value: String) { skyMaskPath = value }
    private var stP1Path: String = ""
    fun setStP1Path(value: String) { stP1Path = value }
    private var stP8Path: String = ""
    fun setStP8Path(value: String) { stP8Path = value }
    private var stP9Path: String = ""
    fun setStP9Path(value: String) { stP9Path = value }
    private var actionParams: String = ""
    fun setActionParams(value: String) { actionParams = value }
    private var p2Path: String = ""
    fun setP2Path(value: String) { p2Path = value }
    fun getP2Path(): String = p2Path
    private var p2_1Path: String = ""
    fun setP2_1Path(value: String) { p2_1Path = value }
    fun getP2_1Path(): String = p2_1Path
    /**
     * Public property that copy() does not carry over.
     */
    var stResultPath: String = ""
    private var stP2Path: String = ""
    fun setStP2Path(value: String) { stP2Path = value }
    fun getStP2Path(): String = stP2Path
    var strokePath: String = ""
    /**
     * Unlike the owned slots, this and the other plain bitmap setters below just replace the
     * reference: the previous bitmap is neither pooled nor recycled here, so whoever set it stays
     * responsible for it.
     */
    private var strokeBitmap: Bitmap? = null
    fun setStrokeBitmap(value: Bitmap?) { strokeBitmap = value }
    fun getStrokeBitmap(): Bitmap? = strokeBitmap
    private var strokeRes: String = ""
    fun setStrokeRes(value: String) { strokeRes = value }
    fun getStrokeRes(): String = strokeRes
    private var strokeResIndex: Int = -1
    fun setStrokeResIndex(value: Int) { strokeResIndex = value }
    private var strokeWidth: Float = 0f
    fun setStrokeWidth(value: Float) { strokeWidth = value }
    private var strokeScale: Float = 1f
    fun setStrokeScale(value: Float) { strokeScale = value }
    private var strokeOutWidth: Float = 0f
    fun setStrokeOutWidth(value: Float) { strokeOutWidth = value }
    private var strokeOutlinePath: String? = null
    fun setStrokeOutlinePath(value: String?) { strokeOutlinePath = value }
    private var combinationBgPath: String = ""
    fun setCombinationBgPath(value: String) { combinationBgPath = value }
    fun getCombinationBgPath(): String = combinationBgPath
    private var combinationMaskPath: String = ""
    fun setCombinationMaskPath(value: String) { combinationMaskPath = value }
    fun getCombinationMaskPath(): String = combinationMaskPath
    private var bitmap: Bitmap? = null
    fun setBitmap(value: Bitmap?) { bitmap = value }
    fun getBitmap(): Bitmap? = bitmap
    private var filterBitmap: Bitmap? = null
    fun setFilterBitmap(value: Bitmap?) { filterBitmap = value }
    private var multiExpBitmap: Bitmap? = null
    fun setMultiExpBitmap(value: Bitmap?) { multiExpBitmap = value }
    private var originPath: String = ""
    fun getOriginPath(): String = originPath
    private var originOriginPath: String = ""
    fun getOriginOriginPath(): String = originOriginPath
    private var originOriginBitmap: Bitmap? = null
    fun setOriginOriginBitmap(value: Bitmap?) { originOriginBitmap = value }
    private var p2_1Bitmap: Bitmap? = null
    fun setP2_1Bitmap(value: Bitmap?) { p2_1Bitmap = value }
    fun getP2_1Bitmap(): Bitmap? = p2_1Bitmap
    private var resultBitmap: Bitmap? = null
    /**
     * The callback fires only for a non-null bitmap and runs synchronously on the caller's thread,
     * after the field has been updated, so it can read the new result through this object.
     */
    fun setResultBitmap(value: Bitmap?) {
        resultBitmap = value
        if (value != null) resultCallback?.invoke()
    }
    /** Told each time the edit gives the layer a result bitmap. */
    @Transient private var resultCallback: (() -> Unit)? = null
    /**
     * Replaces any earlier callback; passing null stops notifications, and reset() leaves the
     * callback in place.
     */
    fun setResultCallback(callback: (() -> Unit)?) { resultCallback = callback }
    /** True while the layer's effect still has to be taken again. */
    private var needUpdate: Boolean = false
    fun setNeedUpdate(value: Boolean) { needUpdate = value }
    fun isNeedUpdate(): Boolean = needUpdate

    /** Drops the edit in progress: its result, working file and flags; the saved state stays. */
    fun reset() {
        // The field is cleared directly, so clearing here neither fires the result callback nor
        // hands the bitmap to any pool.
        resultBitmap = null
        tmpPath = ""
        // editing is the public flag declared further down; edited and the saved paths are left as
        // they are.
        editing = false
        needUpdate = false
    }
    private var segmentBitmap: Bitmap? = null
    fun setSegmentBitmap(value: Bitmap?) { segmentBitmap = value }
    fun getSegmentBitmap(): Bitmap? = segmentBitmap
    private var stP2Bitmap: Bitmap? = null
    fun setStP2Bitmap(value: Bitmap?) { stP2Bitmap = value }
    private var stBitmap: Bitmap? = null
    fun setStBitmap(value: Bitmap?) { stBitmap = value }
    fun getStBitmap(): Bitmap? = stBitmap
    private var originBitmap: Bitmap? = null
    fun setOriginBitmap(value: Bitmap?) { originBitmap = value }
    fun getOriginBitmap(): Bitmap? = originBitmap
    /**
     * Written here only; nothing in this class reads it back.
     */
    private var needSave: Boolean = false
    fun setNeedSave(value: Boolean) { needSave = value }
    private var roiFaceSegmented: Boolean = false
    fun setRoiFaceSegmented(value: Boolean) { roiFaceSegmented = value }
    private var roiSegmented: Boolean = false
    fun setRoiSegmented(value: Boolean) { roiSegmented = value }
    private var skySegmented: Boolean = false
    fun setSkySegmented(value: Boolean) { skySegmented = value }
    private var faceSegmented: Boolean = false
    fun setFaceSegmented(value: Boolean) { faceSegmented = value }
    private var combinationMode: Boolean = false
    fun setCombinationMode(value: Boolean) { combinationMode = value }
    private var multiExpStrength: Float = 0f
    fun setMultiExpStrength(value: Float) { multiExpStrength = value }
    /**
     * Nullable; stays null until a matrix is set, and it is not copied.
     */
    private var multiExpMatrix: FloatArray? = null
    fun setMultiExpMatrix(value: FloatArray?) { multiExpMatrix = value }
    private var level: Float = 0f
    fun setLevel(value: Float) { level = value }

    /**
     * Public step state that copy() does not carry over; a copied layer starts with these empty or
     * false.
     */
    var maskPath: String = ""
    var inputBmpPath: String = ""
    var enginePath: String = ""
    var imagePath: String = ""
    var editing: Boolean = false
    var edited: Boolean = false
    private var sourcePath: String = ""
    fun setSourcePath(value: String) { sourcePath = value }
    fun getSourcePath(): String = sourcePath
    var p21Path: String = ""
    var blurLevel: Float = 0f
    /**
     * Public bitmap properties with no pool handling: assigning one simply drops the reference to
     * the previous bitmap.
     */
    var bgBitmap: Bitmap? = null
    var blurBitmap: Bitmap? = null
    var bokehBitmap: Bitmap? = null
    var splitColorsBitmap: Bitmap? = null
    var needSplitColor: Boolean = false
    // Face matching of a style transform result.
    var face_id: String = ""
    /**
     * Public style-match settings; none of them is read anywhere in this class or copied by
     * copy().
     */
    var skin_id: String = ""
    var hair_id: String = ""
    var face_enabled: Boolean = false
    var beauty_enabled: Boolean = false
    var auto_match: Boolean = true
    var multi_face: Boolean = false
    var template_data: String = ""
    var match_source_path: String = ""
    var result_path: String = ""
    var strength: Float = 0f
    var scAngle: Float = 0f
    var scColor: Float = 0f
    var scSpread: Float = 0f

    /**
     * All state comes from the field initializers; CREATOR also builds its result through this
     * constructor.
     */
    constructor() {

    }

    /**
     * Builds a separate layer from a chosen subset of fields; anything not set below keeps its
     * constructor default in the copy, such as maskBitmap, hairPath, projectId, templateId and all
     * step results and public properties.
     */
    fun copy(): LayerEditParam {
        // The copy gets its own bitmaps below, because each layer hands replaced bitmaps to the
        // pool; shared bitmaps would let one layer recycle a bitmap the other still draws.
        val copy = LayerEditParam()
        copy.setSegmentPath(getSegmentPath())
        copy.setCartoonPath(getCartoonPath())
        copy.setFaceSegPath(getFaceSegPath())
        val cutout = getCutoutBitmap()
        // A null or recycled cutout is skipped, leaving the copy's slot null; otherwise a mutable
        // ARGB_8888 duplicate is made.
        if (cutout != null && !cutout.isRecycled) {
            copy.setCutoutBitmap(cutout.copy(Bitmap.Config.ARGB_8888, true))
        }
        copy.setBlurPath(getBlurPath())
        copy.setMaskColor(getMaskColor())
        copy.setSizeLevel(getSizeLevel())
        // Same rule for foreground, background and cartoon mask: only live bitmaps are duplicated.
        val foreground = getForegroundBitmap()
        if (foreground != null && !foreground.isRecycled) {
            copy.setForegroundBitmap(foreground.copy(Bitmap.Config.ARGB_8888, true))
        }
        val background = getBackgroundBitmap()
        if (background != null && !background.isRecycled) {
            copy.setBackgroundBitmap(background.copy(Bitmap.Config.ARGB_8888, true))
        }
        copy.setBokehPath(getBokehPath())
        copy.setBgPath(getBgPath())
        val cartoonMask = getCartoonMaskBitmap()
        if (cartoonMask != null && !cartoonMask.isRecycled) {
            copy.setCartoonMaskBitmap(cartoonMask.copy(Bitmap.Config.ARGB_8888, true))
        }

        copy.setBokehType(getBokehType())
        copy.setBokehType(getBokehType())
        copy.setBokehStrength(getBokehStrength())
        copy.setBokehFilePath(getBokehFilePath())
        copy.setBokehMaskPath(getBokehMaskPath())
        copy.setBokehRenderType(getBokehRenderType())
        copy.setBokehIntensity(getBokehIntensity())

        copy.setBlurFilePath(getBlurFilePath())
        copy.setBlurMaskPath(getBlurMaskPath())
        copy.setStrokeSize(getStrokeSize())
        copy.setMultiExposurePath(getMultiExposurePath())
        // The array is passed by reference, so both layers share one color matrix and an in-place
        // change to it shows in both.
        copy.setColorMatrix(getColorMatrix())
        copy.setBlurEnabled(isBlurEnabled())
        copy.setFilterId(getFilterId())
        copy.setFilterPath(getFilterPath())
        copy.setOpacity(getOpacity())
        copy.setAutoAdjust(isAutoAdjust())
        copy.setCartoonStyle(getCartoonStyle())
        copy.setRatioScale(getRatioScale())
        copy.setScale(getScale())
        // setStyleName ignores an empty name and otherwise forces the DEFAULT stroke type, which
        // the later setStrokeType call overwrites with the source's real type.
        copy.setStyleName(getStyleName())
        copy.setLutIndex(getLutIndex())
        // Overwritten by setStrokeType further down, so the copy's showFace ends up as (strokeType
        // == DEFAULT) of the source; e.g. a source with NONE and showFace true yields a copy with
        // showFace false.
        copy.setShowFace(isShowFace())
        copy.setRootPath(getRootPath())
        // Unlike the other bitmaps, an absent or recycled source sets the copy's slot to null
        // explicitly; on a fresh copy that slot is already null, so nothing is pooled.
        val source = getSourceBitmap()
        if (source != null && !source.isRecycled) {
            copy.setSourceBitmap(source.copy(Bitmap.Config.ARGB_8888, true))
        } else {
            copy.setSourceBitmap(null)
        }
        copy.setSmearPath(getSmearPath())
        copy.setStrokeType(getStrokeType())
        copy.setHairStrength(getHairStrength())
        copy.setSizeFactor(getSizeFactor())
        copy.setContrastFactor(getContrastFactor())
        copy.setEffectTag(getEffectTag())
        copy.setSplitColors(getSplitColors())
        copy.setAlphaFactor(getAlphaFactor())
        copy.setLineOpacity(getLineOpacity())
        copy.setCartoonMaskPath(getCartoonMaskPath())
        copy.setReferencePath(getReferencePath())
        copy.setSmearStylePath(getSmearStylePath())
        copy.setStickerPath(getStickerPath())
        copy.setGender(getGender())
        copy.setAge(getAge())
        copy.setEffectType(getEffectType())
        copy.setModId(getModId())
        copy.setEmotion(getEmotion())
        // Flags and ids follow; reversed, resultReady and needFace are copied here, the remaining
        // flags are not.
        copy.setRefreshNeeded(isRefreshNeeded())
        copy.setEnabled(isEnabled())
        copy.setAutoCut(isAutoCut())
        copy.setLayerId(getLayerId())
        copy.setReversed(isReversed())
        copy.setResultReady(isResultReady())
        copy.setTmpPath(getTmpPath())
        copy.setResultPath(getResultPath())
        copy.setBackupPath(getBackupPath())
        copy.setCloudalgoParams(getCloudalgoParams())
        copy.setCloudalgoPath(getCloudalgoPath())
        copy.setRatio(getRatio())
        // needFace has a plain setter but its getter is the overridden getNeedFace.
        copy.setNeedFace(getNeedFace())
        copy.setStyle(getStyle())
        copy.setTencentPath(getTencentPath())
        copy.setVideoRatio(getVideoRatio())
        // The nullable synchronize value passes through unchanged.
        copy.setSynchronize(getSynchronize())
        return copy
    }

    // === flags ===

    override fun setSegmentReady(value: Boolean) {
        // Stored only; nothing in this class reads segmentReady except its getter.
        this.segmentReady = value
    }

    fun isSegmentReady(): Boolean {
        return segmentReady
    }

    override fun setHidden(value: Boolean) {
        this.hidden = value
    }

    fun isHidden(): Boolean {
        return hidden
    }

    override fun setReversed(value: Boolean) {
        this.reversed = value
    }

    fun isReversed(): Boolean {
        return reversed
    }

    override fun setKeepOriginal(value: Boolean) {
        this.keepOriginal = value
    }

    fun isKeepOriginal(): Boolean {
        return keepOriginal
    }

    override fun setCropped(value: Boolean) {
        this.cropped = value
    }

    override fun isCropped(): Boolean {
        return cropped
    }

    override fun setRefreshNeeded(value: Boolean) {
        this.refreshNeeded = value
    }

    override fun isRefreshNeeded(): Boolean {
        return refreshNeeded
    }

    override fun setEnabled(value: Boolean) {
        this.enabled = value
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun setResultReady(value: Boolean) {
        this.resultReady = value
    }

    fun isResultReady(): Boolean {
        return resultReady
    }

    fun setNeedFace(value: Boolean) {
        this.needFace = value
    }

    override fun getNeedFace(): Boolean {
        return needFace
    }

    override fun setAutoCut(value: Boolean) {
        this.autoCut = value
    }

    fun isAutoCut(): Boolean {
        return autoCut
    }

    // === bitmaps ===

    override fun getCutoutBitmap(): Bitmap? {
        // The returned bitmap still belongs to this layer and is pooled as soon as a different
        // cutout is set.
        return cutoutBitmap
    }

    /**
     * Setting null also pools the old bitmap, which is how release() empties the slot.
     */
    override fun setCutoutBitmap(value: Bitmap?) {
        if (cutoutBitmap != value) {
            val old = cutoutBitmap
            if (old != null && !old.isRecycled) {
                ComponentFactory.getInstance().bitmapPool.recycleBitmap(old)
            }
        }
        cutoutBitmap = value
    }

    /**
     * Goes through the maskBitmap property setter, so the mask gets the same pool handling as the
     * cutout.
     */
    override fun setMaskBitmap(value: Bitmap?) {
        maskBitmap = value
    }

    /**
     * Reads the same field as the maskBitmapValue property getter.
     */
    fun getMaskBitmap(): Bitmap? = maskBitmap

    override fun getForegroundBitmap(): Bitmap? {
        return foregroundBitmap
    }

    /**
     * Same pool rule as the cutout: a different value pools the old bitmap unless it is already
     * recycled.
     */
    override fun setForegroundBitmap(value: Bitmap?) {
        if (foregroundBitmap != value) {
            val old = foregroundBitmap
            if (old != null && !old.isRecycled) {
                ComponentFactory.getInstance().bitmapPool.recycleBitmap(old)
            }
        }
        foregroundBitmap = value
    }

    override fun getBackgroundBitmap(): Bitmap? {
        return backgroundBitmap
    }

    /**
     * Same pool rule as the cutout; foreground and background are not touched by release().
     */
    override fun setBackgroundBitmap(value: Bitmap?) {
        if (backgroundBitmap != value) {
            val old = backgroundBitmap
            if (old != null && !old.isRecycled) {
                ComponentFactory.getInstance().bitmapPool.recycleBitmap(old)
                // Cleared before the new value is stored, so the field never briefly points at the
                // bitmap just handed to the pool.
                backgroundBitmap = null
            }
        }
        // An immutable bitmap is still stored; the only effect is a debug log under the tag
        // "p2_1".
        if (value != null && !value.isMutable) {
            Log.d("p2_1", "isMutable false")
        }
        backgroundBitmap = value
    }

    override fun getCartoonMaskBitmap(): Bitmap? {
        return cartoonMaskBitmap
    }

    // Recycled directly instead of being returned to the bitmap pool.
    override fun setCartoonMaskBitmap(value: Bitmap?) {
        // Recycling frees the old mask for every holder, so nothing else may keep a reference to a
        // cartoon mask once it has been replaced here.
        if (cartoonMaskBitmap != value) {
            val old = cartoonMaskBitmap
            if (old != null && !old.isRecycled) {
                old.recycle()
                cartoonMaskBitmap = null
            }
        }
        cartoonMaskBitmap = value
    }

    override fun getSourceBitmap(): Bitmap? {
        return sourceBitmap
    }

    /**
     * Same pool rule as the cutout; the field is nulled first whenever the value changes,
     * including when the old bitmap was already recycled.
     */
    override fun setSourceBitmap(value: Bitmap?) {
        if (sourceBitmap != value) {
            val old = sourceBitmap
            if (old != null && !old.isRecycled) {
                ComponentFactory.getInstance().bitmapPool.recycleBitmap(old)
            }
            sourceBitmap = null
        }
        sourceBitmap = value
    }

    /**
     * Releases the cutout, cartoon mask, source and mask; foreground, background and every plain
     * bitmap field are left alone.
     */
    override fun release() {
        // The mask is not in this list; it reaches the pool only through setMaskBitmap(null)
        // below.
        BitmapUtils.recycleBitmaps(getCutoutBitmap(), getCartoonMaskBitmap(), getSourceBitmap())
        // Each null setter skips a bitmap that is already recycled at that point, so a bitmap that
        // recycleBitmaps has just recycled is not given to the pool as well.
        setCutoutBitmap(null)
        setCartoonMaskBitmap(null)
        setSourceBitmap(null)
        setMaskBitmap(null)
    }

    // === paths ===

    override fun getLayerId(): String {
        return layerId
    }

    override fun setLayerId(value: String) {
        layerId = value
    }

    override fun getTencentPath(): String {
        return tencentPath
    }

    override fun setTencentPath(value: String) {
        this.tencentPath = value
    }

    override fun getSegmentPath(): String {
        return segmentPath
    }

    /**
     * Also the fallback value that getPathForAction returns when an action's own value is empty.
     */
    override fun setSegmentPath(value: String) {
        segmentPath = value
    }

    override fun getHairPath(): String {
        return hairPath
    }

    override fun setHairPath(s: String) {
        this.hairPath = s
    }

    override fun getCartoonPath(): String {
        return cartoonPath
    }

    override fun setCartoonPath(value: String) {
        this.cartoonPath = value
    }

    override fun getGifPath(): String {
        return gifPath
    }

    override fun setGifPath(s: String) {
        gifPath = s
    }

    override fun getMaskColor(): Int {
        return maskColor
    }

    override fun setMaskColor(color: Int) {
        maskColor = color
    }

    override fun getSizeLevel(): KSizeLevel {
        return sizeLevel
    }

    override fun setSizeLevel(level: KSizeLevel) {
        sizeLevel = level
    }

    override fun getFaceSegPath(): String {
        return faceSegPath
    }

    override fun setFaceSegPath(s: String) {
        faceSegPath = s
    }

    override fun getBlurPath(): String {
        return blurPath
    }

    override fun setBlurPath(s: String) {
        blurPath = s
    }

    override fun getBokehPath(): String {
        return bokehPath
    }

    override fun setBokehPath(s: String) {
        bokehPath = s
    }

    /**
     * Not an override, while setBgPath is; both work on the bgPath property's field.
     */
    fun getBgPath(): String {
        return bgPath
    }

    override fun setBgPath(value: String) {
        bgPath = value
    }

    // === bokeh ===

    override fun getBokehType(): FaceSegmentView.BokehType {
        return bokehType
    }

    /**
     * Changes only bokehType; bokehRenderType keeps its own value.
     */
    override fun setBokehType(type: FaceSegmentView.BokehType) {
        bokehType = type
    }

    override fun getBokehStrength(): Float {
        return bokehStrength
    }

    override fun setBokehStrength(value: Float) {
        bokehStrength = value
    }

    fun getBokehMaskPath(): String {
        return bokehMaskPath
    }

    /**
     * Plain accessor; the bokeh mask path is carried over by copy().
     */
    fun setBokehMaskPath(s: String) {
        bokehMaskPath = s
    }

    fun getBokehFilePath(): String {
        return bokehFilePath
    }

    override fun setBokehFilePath(s: String) {
        bokehFilePath = s
    }

    override fun getBokehRenderType(): FaceSegmentView.BokehType {
        return bokehRenderType
    }

    override fun setBokehRenderType(type: FaceSegmentView.BokehType) {
        bokehRenderType = type
    }

    override fun getBokehIntensity(): Float {
        return bokehIntensity
    }

    override fun setBokehIntensity(value: Float) {
        bokehIntensity = value
    }

    // === blur ===

    fun getBlurFilePath(): String {
        return blurFilePath
    }

    override fun setBlurFilePath(s: String) {
        blurFilePath = s
    }

    fun isBlurEnabled(): Boolean {
        return blurEnabled
    }

    fun setBlurEnabled(value: Boolean) {
        blurEnabled = value
    }

    override fun getBlurMaskPath(): String {
        return blurMaskPath
    }

    override fun setBlurMaskPath(value: String) {
        this.blurMaskPath = value
    }

    // === stroke ===

    override fun getStrokeSize(): Float {
        return strokeSize
    }

    override fun setStrokeSize(value: Float) {
        this.strokeSize = value
    }

    // === splitColor ===

    override fun getColorMatrix(): FloatArray {
        // Returns the internal array itself, so a caller that changes its entries changes this
        // layer's matrix and that of any copy sharing it.
        return colorMatrix
    }

    /**
     * Keeps the given array without copying it; later changes by the caller show up here.
     */
    override fun setColorMatrix(value: FloatArray) {
        this.colorMatrix = value
    }

    fun getMultiExposurePath(): String {
        return multiExposurePath
    }

    override fun setMultiExposurePath(value: String) {
        this.multiExposurePath = value
    }

    override fun getFilterPath(): String {
        return filterPath
    }

    override fun setFilterPath(value: String) {
        this.filterPath = value
    }

    override fun getOpacity(): Float {
        return opacity
    }

    override fun setOpacity(value: Float) {
        this.opacity = value
    }

    override fun isAutoAdjust(): Boolean {
        return autoAdjust
    }

    override fun setAutoAdjust(value: Boolean) {
        this.autoAdjust = value
    }

    fun getFilterId(): String {
        return filterId
    }

    override fun setFilterId(value: String) {
        this.filterId = value
    }

    override fun getStrokeType(): StrokeType {
        return strokeType
    }

    // The face is only shown for the default stroke.
    override fun setStrokeType(value: StrokeType) {
        // Every call also resets showFace, undoing any earlier setShowFace.
        strokeType = value
        // E.g. DEFAULT gives showFace true, NONE or any other type gives false.
        setShowFace(value == StrokeType.DEFAULT)
    }

    override fun getCartoonStyle(): String {
        return cartoonStyle
    }

    override fun setCartoonStyle(value: String) {
        this.cartoonStyle = value
    }

    override fun getHairStrength(): Float {
        return hairStrength
    }

    override fun setHairStrength(value: Float) {
        this.hairStrength = value
    }

    override fun getRatioScale(): Float {
        return ratioScale
    }

    override fun setRatioScale(value: Float) {
        this.ratioScale = value
    }

    override fun getScale(): Float {
        return scale
    }

    override fun setScale(value: Float) {
        this.scale = value
    }

    override fun getStyleName(): String {
        return styleName
    }

    // An empty style name is ignored; a set one switches to the default stroke.
    override fun setStyleName(style: String?) {
        // Null or an empty name leaves both the style name and the stroke type unchanged, so a
        // style cannot be cleared through this setter.
        if (!style.isNullOrEmpty()) {
            this.styleName = style
            // Picking a style therefore also turns showFace on through setStrokeType.
            setStrokeType(StrokeType.DEFAULT)
        }
    }

    override fun getRootPath(): String {
        return rootPath
    }

    override fun setRootPath(value: String) {
        this.rootPath = value
    }

    fun isShowFace(): Boolean {
        return showFace
    }

    /**
     * Lasts only until the next setStrokeType or setStyleName call.
     */
    fun setShowFace(value: Boolean) {
        this.showFace = value
    }

    fun getLutIndex(): Int {
        return lutIndex
    }

    /**
     * No range check; -1 is the starting value.
     */
    override fun setLutIndex(value: Int) {
        this.lutIndex = value
    }

    override fun getSmearPath(): String {
        return smearPath
    }

    override fun setSmearPath(s: String) {
        smearPath = s
    }

    override fun getSizeFactor(): Float? {
        return sizeFactor
    }

    override fun setSizeFactor(value: Float?) {
        this.sizeFactor = value
    }

    override fun getAlphaFactor(): Float? {
        return alphaFactor
    }

    override fun setAlphaFactor(value: Float?) {
        this.alphaFactor = value
    }

    override fun getContrastFactor(): Float? {
        return contrastFactor
    }

    override fun setContrastFactor(value: Float?) {
        this.contrastFactor = value
    }

    fun getEffectTag(): String? {
        return effectTag
    }

    override fun setEffectTag(value: String?) {
        this.effectTag = value
    }

    fun getLineOpacity(): Float {
        return lineOpacity
    }

    override fun setLineOpacity(value: Float) {
        this.lineOpacity = value
    }

    fun getSplitColors(): String {
        return splitColors
    }

    override fun setSplitColors(value: String) {
        this.splitColors = value
    }

    override fun getCartoonMaskPath(): String {
        return cartoonMaskPath
    }

    override fun setCartoonMaskPath(value: String) {
        this.cartoonMaskPath = value
    }

    override fun getReferencePath(): String {
        return referencePath
    }

    override fun setReferencePath(s: String) {
        referencePath = s
    }

    fun getSmearStylePath(): String {
        return smearStylePath
    }

    override fun setSmearStylePath(s: String) {
        smearStylePath = s
    }

    override fun getStickerPath(): String {
        return stickerPath
    }

    override fun setStickerPath(s: String) {
        this.stickerPath = s
    }

    override fun getTmpPath(): String {
        return tmpPath
    }

    /**
     * reset() clears this path to an empty string.
     */
    override fun setTmpPath(s: String) {
        tmpPath = s
    }

    override fun getResultPath(): String {
        return resultPath
    }

    override fun setResultPath(s: String) {
        resultPath = s
    }

    override fun getBackupPath(): String {
        return backupPath
    }

    override fun setBackupPath(s: String) {
        backupPath = s
    }

    // === project ===

    override fun getProjectId(): String {
        return projectId
    }

    override fun setProjectId(value: String) {
        this.projectId = value
    }

    override fun getTemplateId(): String {
        return templateId
    }

    override fun setTemplateId(value: String) {
        this.templateId = value
    }

    override fun getVideoRatio(): String {
        return videoRatio
    }

    override fun setVideoRatio(value: String) {
        this.videoRatio = value
    }

    /**
     * Null is accepted and kept as a third state.
     */
    override fun setSynchronize(value: Boolean?) {
        this.synchronize = value
    }

    override fun getSynchronize(): Boolean? {
        return synchronize
    }

    // === action the layer's edit came from ===
    private var actionType = ""
    /**
     * These action fields are written by the setters below; only type and path can be read back.
     */
    private var actionPath = ""
    private var ifParse = false
    private var ifFace = false
    private var alignment = ""
    private var title = ""
    private var caption = ""
    private var visible = true
    private var needDetect = false
    private var needCache = false
    private var effectPath = ""

    override fun setActionType(type: String) { actionType = type }
    override fun getActionType(): String = actionType
    override fun setActionPath(path: String) { actionPath = path }
    override fun getActionPath(): String = actionPath
    override fun setIfParse(ifParse: Boolean) { this.ifParse = ifParse }
    override fun setIfFace(ifFace: Boolean) { this.ifFace = ifFace }
    override fun setAlignment(alignment: String) { this.alignment = alignment }
    override fun setTitle(title: String) { this.title = title }
    override fun setCaption(caption: String) { this.caption = caption }
    /**
     * Only stores the flag; nothing here reads visible.
     */
    override fun applyVisibility(visible: Boolean) { this.visible = visible }
    /**
     * needDetect, needCache and effectPath have getters but no assignment in this class, so they
     * return false, false and an empty string.
     */
    override fun getNeedDetect(): Boolean = needDetect
    override fun getNeedCache(): Boolean = needCache
    override fun getEffectPath(): String = effectPath

    // === face ===

    override fun setGender(s: String) {
        this.gender = s
    }

    override fun setAge(s: String) {
        this.age = s
    }

    override fun setEffectType(s: String) {
        this.effectType = s
    }

    override fun setEmotion(s: String) {
        this.emotion = s
    }

    override fun setModId(s: String) {
        this.modId = s
    }

    override fun getGender(): String {
        return gender
    }

    override fun getAge(): String {
        return age
    }

    override fun getEffectType(): String {
        return effectType
    }

    override fun getEmotion(): String {
        return emotion
    }

    override fun getModId(): String {
        return modId
    }

    // === cloud algorithm ===

    override fun getCloudalgoPath(): String {
        return cloudalgoPath
    }

    /**
     * Not an override, unlike its getter; copy() uses it to carry the cloud path over.
     */
    fun setCloudalgoPath(s: String) {
        cloudalgoPath = s
    }

    override fun getCloudalgoParams(): String? {
        return cloudalgoParams
    }

    /**
     * Accepts null, matching the nullable field.
     */
    fun setCloudalgoParams(s: String?) {
        cloudalgoParams = s
    }

    override fun getRatio(): String {
        return ratio
    }

    fun setRatio(s: String) {
        this.ratio = s
    }

    override fun getStyle(): String {
        return style
    }

    fun setStyle(s: String) {
        this.style = s
    }

    // Not used by this param type.
    override fun setIgnoredFlag(value: Boolean) {
    }

    // Not used by this param type.
    override fun setIgnoredPath(s: String) {
    }

    // Not used by this param type.
    override fun setIgnoredValue(s: String) {
    }

    /**
     * Android finds CREATOR by name when rebuilding a parcelled LayerEditParam.
     */
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LayerEditParam> =
            object : Parcelable.Creator<LayerEditParam> {
                override fun createFromParcel(parcel: Parcel): LayerEditParam {
                    // Consumes the single marker int that writeToParcel writes, keeping the parcel
                    // position aligned for whatever follows.
                    parcel.readInt()
                    // The rebuilt layer has only default values; no field of the sent layer
                    // survives a trip through a Parcel.
                    return LayerEditParam()
                }

                // Array of nulls of the requested size, as Parcelable.Creator expects.
                override fun newArray(size: Int): Array<LayerEditParam?> {
                    return arrayOfNulls(size)
                }
            }
    }

    // Returns the last valid result path of the given action, falling back to the segment path.
    fun getPathForAction(type: ActionType): String {
        // Each action maps to one stored value; several of them are ids or settings rather than
        // file paths.
        var path = when (type) {
            // The segment path is both the SEGMENT value and the fallback for every other case.
            ActionType.SEGMENT -> getSegmentPath()
            ActionType.BG -> getBgPath()
            ActionType.BOKEH -> {
                getBokehFilePath()
            }
            ActionType.BLUR -> {
                getBlurFilePath()
            }
            ActionType.MULTIEXP -> {
                getMultiExposurePath()
            }
            ActionType.FILTER,
            ActionType.FILTER_BUILT_IN -> {
                // Both filter kinds return the filter id, not filterPath.
                getFilterId()
            }
            ActionType.SPLITCOLORS -> {
                // Returns the split-colors setting string.
                getSplitColors()
            }
            ActionType.CARTOON_3D,
            ActionType.BARBIE,
            ActionType.GENDER_CHANGE,
            ActionType.AGE_CHANGE,
            ActionType.BIG_HEAD,
            ActionType.DISNEY,
            ActionType.NARUTO,
            ActionType.FACE_CARTOON_PIC,
            ActionType.SIMPSON,
            ActionType.ARCANE,
            ActionType.CARICATURE,
            ActionType.BABYBOSS,
            ActionType.WHOLE_CARTOON,
            ActionType.GAN_STYLE,
            ActionType.STYLE_TRANSFORM,
            ActionType.FACE_SWAP,
            ActionType.TEC_CARTOON_SMOOTH,
            ActionType.TEC_CARTOON_3D,
            ActionType.AI_AND_SEGMENT,
            ActionType.CLOUDALGO -> {
                // All these style and cloud actions share the sticker path, so a later one
                // overwrites the value an earlier one left.
                getStickerPath()
            }
            ActionType.VIDEO_SEGMENT -> {
                // The layer id stands in as this action's value.
                getLayerId()
            }
            ActionType.TENCENT_FACE_DRIVEN -> {
                getTencentPath()
            }
            else -> {
                // Any action not listed above maps to the segment path.
                getSegmentPath()
            }
        }
        // E.g. BOKEH with an empty bokeh file path and segment path "seg.png" takes the else
        // branch and returns "seg.png"; with bokeh file path "b.png" it returns "b.png". If the
        // segment path is empty too, the result is an empty string.
        if (path.isNotEmpty()) {
            Log.d("edit_param", "${type.name}`s last valid p2_1 path is${path}")
        } else {
            path = getSegmentPath()
            Log.d(
                "edit_param",
                "${type.name}`s last valid p2_1 path is empty,Use user input bmp path${getSegmentPath()}"
            )
        }
        return path
    }

    /**
     * 0 declares that the parcel holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only this marker int is written; createFromParcel reads it back and discards it.
        parcel.writeInt(1)
    }
}
