/*
 * Default methods that blur a layer's bitmap and record the result in that layer's edit
 * parameters. Both entry points produce a blurred bitmap asynchronously. Each drops the result if
 * the layer's current task uid no longer matches the uid the work started with. Otherwise it hands
 * off to saveBlurResultAsync, which can write a JPEG on the IO dispatcher. It then stores the
 * bitmap, bokeh type, level and path in the param, marks the layer's action as BLUR and puts the
 * param back.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.common.utils.LogUtil
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.param.BokehEditParam
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface BlurEditInterface: EditComponentBase {
    fun handleLayerDefaultBlur(
        taskUid: String?,
        layerId: String,
        element: Bitmap?,
        context: Context,
        actions: ArrayList<IAction>,
        action: IAction,
        finishBlock: (String, ActionResult, String?) -> Unit){
        LogUtil.log("edit_param", "handleDefaultBlur")
        // With no bitmap, failure is reported at once and no blur work is launched.
        if (element == null){
            finishBlock.invoke(layerId, ActionResult(false, action), taskUid)
            return
        }

        // Two mutable ARGB_8888 copies are passed to processBlur as source and target, so the
        // caller's element itself is not handed over.
        val source = element.copy(Bitmap.Config.ARGB_8888, true)
        val blurMultiComponent = ComponentFactory.instance.blurComponent!!
        val target = source.copy(Bitmap.Config.ARGB_8888, true)
        GlobalScope.launch {
            blurMultiComponent.processBlur(
                context,
                action,
                target,
                source
            ) { blurBitmap ->
                // A newer task for this layer makes this result stale
                if (taskUid != ComponentFactory.instance.staticEditComponent!!.getTaskUid(layerId)) {
                    finishBlock.invoke(layerId, ActionResult(false, action), taskUid)
                    return@processBlur
                }
                // A missing intensity is stored as level 0.0f.
                saveBlurResultAsync(layerId, toBokehType(action.bokehType), action.intensity?:0.0f, blurBitmap) {
                    finishBlock.invoke(layerId, ActionResult(true, action), taskUid)
                }
            }
        }
    }

    fun startBlurEdit(
        taskUid: String?,
        context: Context,
        layId: String,
        sourceBitmap: Bitmap,
        blurType: FaceSegmentView.BokehType,
        strength: Int,
        isNeedIOResult: Boolean,
        finishBlock: (String?) -> Unit
    ) {
        val param = paramCenter.getParam(layId)

        // The mutable copy is the target for processSplitColor, while sourceBitmap is passed as
        // the source.
        val target = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val bokehEditParam = BokehEditParam(
                sourceBitmap, context,
            target, taskUid, layId
        )

        LogUtil.log("edit_param", "start Blur Edit")
        getEditParamStore().processSplitColor(bokehEditParam) { blurBitmap, uid ->
            if (uid != ComponentFactory.instance.staticEditComponent!!.getTaskUid(layId)) {
                BitmapUtils.recycle(blurBitmap)
                finishBlock.invoke(uid)
                return@processSplitColor
            }
            param.blurBitmap = blurBitmap
            param.setBokehType(blurType)
            param.setLevel(strength.toFloat())
            // Strength is converted to a float level, so a strength of 40 is stored as 40.0f.
            saveBlurResultAsync(layId, blurType, strength.toFloat(), blurBitmap, isNeedIOResult) {
                finishBlock.invoke(uid)
            }
        }
    }

    fun saveBlurResultAsync(
        layerId: String,
        blurType: FaceSegmentView.BokehType,
        blurLevel: Float,
        blurBitmap: Bitmap,
        isNeedIOResult: Boolean = true,
        finishBlock: (() -> Unit)?){
        // The value returned by getTaskUid is used as the prefix of the saved file's path. When it
        // is null, the callback still runs, but nothing is stored.
        val prePath = getTaskUid(layerId)
        if (prePath == null){
            finishBlock?.invoke()
            return
        }
        val param = paramCenter.getParam(layerId)
        // Without IO, the param is updated synchronously on the calling thread.
        if (isNeedIOResult){
            CoroutineScope(Dispatchers.IO).launch {
                val path = if (isNeedIOResult) {
                    saveBitmap(
                        blurBitmap,
                        prePath + "thumb_blur_p2_1_${System.currentTimeMillis()}.jpg",
                    )
                }else{
                    ""
                }
                LogUtil.log("edit_param", "save Blur Edit result")
                // The param is updated on the main dispatcher only after the file write has
                // returned.
                withContext(Dispatchers.Main) {
                    param.blurBitmap = blurBitmap
                    param.setBokehType(blurType)
                    param.setLevel(blurLevel)
                    // An empty path leaves any previously stored blur path unchanged.
                    if (path.isNotEmpty()){
                        param.setBlurP21Path(path)
                    }
                    // The action type is marked before putParam stores the updated param for the
                    // layer.
                    paramCenter.updateActionType(layerId, ActionType.BLUR)
                    paramCenter.putParam(layerId, param)
                    finishBlock?.invoke()
                }
            }
        }else{
            param.blurBitmap = blurBitmap
            param.setBokehType(blurType)
            param.setLevel(blurLevel)
            paramCenter.updateActionType(layerId, ActionType.BLUR)
            paramCenter.putParam(layerId, param)
            finishBlock?.invoke()
        }

    }

}
