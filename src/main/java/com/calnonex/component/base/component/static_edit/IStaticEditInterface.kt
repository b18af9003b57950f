/*
 * Lists per-layer edit operations keyed by layer id. Getters return each effect's stored
 * parameters, or null. Edit methods apply an effect, many with an update flag. keepBmpEdit,
 * cancelBmpEdit and saveParamEdit settle or discard the pending edit, and the saveNew*Bmp methods
 * store a finished bitmap and then run a completion block. Parameters can be written to JSON and
 * recovered from it, and listeners are added and removed through a matching pair of methods.
 */
package com.calnonex.component.base.component.static_edit

import android.graphics.Bitmap
import android.view.ViewGroup
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.facesegment.FaceSegmentView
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
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.stroke.StrokeType

/**
 * IStaticEditComponent extends this interface, so its implementations provide these members too.
 */
interface IStaticEditInterface {
    /**
     * Each parameter getter returns its own parameter type and is nullable.
     */
    fun getBokehEditParam(layerId: String): BokehEditParam2?

    fun recoverBmpFromLastEditParam(layerId: String)

    fun getLayerP2_1BmpViaId(layerId: String): Bitmap?

    fun getCutoutEditParam(layerId: String): BlurEditParams?

    fun getCutoutOrginEditParam(layerId: String): BlurEditParams?

    fun getSplitColorParam(layerId: String): FaceEditParams?

    fun getVideoSegmentParam(layerId: String): CartoonEditParams?

    fun getStEditParam(layerId: String): FilterEditParams?

    fun getStrokeEditParam(layerId: String): EditParamBase?

    fun getFilterEditParam(layerId: String, isNeedBmp: Boolean): FilterEditParam?

    fun getBgEditParam(layerId: String): BgEditParam?

    fun getDoubleExposureEditParam(layerId: String): DoubleExposureEditParam?

    fun strokeEdit(layId: String, strokeType: StrokeType, strokeRes: String, strokeWith: Float, strokeScale: Float?, outWidth:Float?, outlinePath: String?, rootPath: String, isNeedIOResult: Boolean)

    /**
     * The colour is passed as a String, not an Int.
     */
    fun bgEdit(layerId: String, bgColor: String, update: Boolean)

    /**
     * Should be matched by a call to removeEditParamCallback with the same callback object.
     */
    fun setEditParamCallback(callback: IParamEditCallback)

    fun removeEditParamCallback(callback: IParamEditCallback)

    /**
     * clear defaults to true.
     */
    fun saveParamEdit(layerId: String, clear: Boolean = true)

    /**
     * A second overload takes an ActionType, and shouldCallback defaults to true.
     */
    fun keepBmpEdit(layerId: String)

    fun keepBmpEdit(layerId: String, actionType: ActionType, shouldCallback: Boolean = true)

    /**
     * Needs the ActionType, matching the typed keepBmpEdit overload.
     */
    fun cancelBmpEdit(layerId: String, actionType: ActionType)

    fun clearResForDefaultAction()

    fun clearLayerBmpForReplace(layerId: String)

    fun clearLayerEditParam(layId: String)

    /**
     * Each saveNew*Bmp method takes a layer id, a bitmap and a non-null finishBlock.
     */
    fun saveNewFilterBmp(layerId: String, stickerImgResult: Bitmap, finishBlock: () -> Unit)

    fun saveNewBgBmp(layerId: String, stickerImgResult: Bitmap, finishBlock: () -> Unit)

    fun saveNewDoubleExposureBmp(layerId: String, stickerImgResult: Bitmap, finishBlock: () -> Unit)

    fun saveNewStrokeBmp(layerId: String, stickerImgResult: Bitmap, finishBlock: () -> Unit)

    fun saveNewSplitColorBmp(layerId: String, stickerImgResult: Bitmap, finishBlock: () -> Unit)

    /**
     * Unlike its siblings, this method takes both a source bitmap and a result bitmap.
     */
    fun saveNewSTBmp(layerId: String, bmpSrc: Bitmap, bmpResult: Bitmap, finishBlock: () -> Unit)

    fun saveNewBokehBmp(layerId: String, stickerImgResult: Bitmap, finishBlock: () -> Unit)

    /**
     * Takes a whole BokehEditParams object rather than separate values; removeStEdit undoes it by
     * layer id.
     */
    fun stEdit(layerId: String, bokehParam: BokehEditParams, update: Boolean)

    fun removeStEdit(layerId: String)

    fun cutOutEdit(layerId: String, level: KSizeLevel, update: Boolean)

    /**
     * Has no update flag and needs a files directory and a container.
     */
    fun splitColorEdit(
        layerId: String, alpha: Float, beta: Float, gamma: Float, filesDir: String, oneLayerContainer: ViewGroup
    )

    fun videoSegmentEdit(layerId: String, update: Boolean)

    /**
     * Has two flags, update and addLayer, besides the name and strength.
     */
    fun filterEdit(layerId: String,filterName: String, filterStrength: Float, container: ViewGroup , update: Boolean, addLayer: Boolean)

    fun doubleExposureEdit(
        oneLayerContainer: ViewGroup, layerId: String, blendFilter: String, blendIntensity: Float, multiExp: FloatArray, update: Boolean
    )

    /**
     * blurEdit takes an Int intensity, while bokenEdit takes a Float.
     */
    fun blurEdit(
        layerId: String, bokehType: FaceSegmentView.BokehType, cutoutIntensity: Int, update: Boolean
    )

    fun bokenEdit(
        layerId: String, bokehType: FaceSegmentView.BokehType, bokehIntensity: Float, update: Boolean
    )

    /**
     * Reads back what saveEditParamsToJson wrote; the layer ids come in as one string.
     */
    fun recoverEditParamsFromJson(dir: String, layIdsStr: String)

    /**
     * Returns a nullable pair of strings.
     */
    fun saveEditParamsToJson(editPath: String, actionPath: String): Pair<String, String>?

    fun checkMask(layerId: String, masterColor: Int?, kSizeLevel: KSizeLevel, finishBlock: (CloudResult?) -> Unit)

    /**
     * Stores a nullable group that getOnePixelGroup returns.
     */
    fun setOnePixelGroup(group: ViewGroup?)

    fun getOnePixelGroup(): ViewGroup?

}
