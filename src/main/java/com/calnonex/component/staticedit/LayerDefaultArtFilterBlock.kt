/*
 * Runs a cloud filter action on one layer's source bitmap, reshapes the returned image, saves it
 * and applies it back to the layer. Control passes through ordered guards: a stale task uid, a
 * missing face, an unusable source, a failed or out-of-memory cloud call, and a failed copy each
 * report failure through finishBlock and return. A result that passes is either cut out with the
 * segmentation mask (combined action) or resized by action type when its size differs from the
 * source. It is then written to the layer's filter path or a generated one, with the mask and raw
 * background also saved for the combined action, and applied through stei on the main thread. The
 * cloud bitmap, the mask and finally sourceBitmap are recycled here, while resultBmp goes to
 * applySTResult.
 */
package com.calnonex.component.staticedit

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextUtils
import com.lanrovo.cloudalgo.combination.CloudAlgoCombinationResult
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.param.FilterEditParams
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.bean.StResultParam
import com.calnonex.component.staticedit.extension.isFaceRequiredType
import com.calnonex.component.staticedit.extension.toActionType
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * finishBlock always receives the layer id, the outcome and the caller's taskUid, on success and
 * on every early return.
 */
internal suspend fun layerDefaultArtFilterBlock(
    taskUid: String?,
    cellView: IStaticCellView,
    finishBlock: (String, ActionResult, String?) -> Unit,
    action: IAction,
    sourceBitmap: Bitmap?,
    stei: STEditInterface,
    style: String
) {
    // Only the task currently registered for this layer may continue; an older task reports
    // failure with no cloud result attached.
    if (taskUid != ComponentFactory.instance.staticEditComponent!!.getTaskUid(cellView.layerId)) {
        finishBlock(cellView.layerId, ActionResult(false, action), taskUid)
        return
    }
    // By precedence this reads (not face-required type and needFace not true) or hasFace, so the
    // cast and face flag are only evaluated when the action needs a face.
    val isHumanTypeCheck =
        !isFaceRequiredType(action.type!!) && action.needFace != true || (cellView as StaticModelCellView).hasFace
    if (!isHumanTypeCheck) {
        //图片没有人脸无法使用人脸算法
        val result = CloudResult(null, false, CloudErrorCode.FACE_DETECT_FAIL)
        finishBlock(cellView.layerId, ActionResult(false, action, result), taskUid)
        return
    }
    val actionType = action.toActionType()
    // Unlike the two checks above, failures from here on are reported inside withContext on the
    // main dispatcher.
    if (sourceBitmap == null || sourceBitmap.isRecycled) {
        withContext(Dispatchers.Main) {
            finishBlock(cellView.layerId, ActionResult(false, action), taskUid)
        }
        return
    }
    // The combined AI-and-segment action calls runCombinationFilter and every other type calls
    // runCloudFilter; an OutOfMemoryError becomes null and so takes the failure branch below.
    val cloudResult = try {
        if (actionType == ActionType.AI_AND_SEGMENT) {
            stei.runCombinationFilter(action, sourceBitmap)
        } else {
            stei.runCloudFilter(action, sourceBitmap)
        }
    } catch (error: OutOfMemoryError) {
        null
    }
    if (cloudResult?.bitmap == null || cloudResult.bitmap!!.isRecycled) {
        withContext(Dispatchers.Main) {
            finishBlock(cellView.layerId, ActionResult(false, action), taskUid)
        }
        return
    }
    // A mutable ARGB_8888 copy is taken so the cloud bitmap can be recycled later without
    // affecting the result; a null copy ends the task as a failure.
    val mutableDecodeBitmap =
        cloudResult!!.bitmap!!.copy(Bitmap.Config.ARGB_8888, true) ?: kotlin.run {
            withContext(Dispatchers.Main) {
                finishBlock(cellView.layerId, ActionResult(false, action), taskUid)
            }
            return
        }
    var resultBmp = mutableDecodeBitmap
    // The result is drawn onto a blank bitmap of its own size, then the mask is drawn with DST_IN,
    // which keeps result pixels only where the mask has alpha; with no mask the avatar is a plain
    // copy.
    if (actionType == ActionType.AI_AND_SEGMENT) {
        val tPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val avatarBitmap =
            Bitmap.createBitmap(
                resultBmp.getWidth(),
                resultBmp.getHeight(),
                Bitmap.Config.ARGB_8888
            )
        val avatarCanvas = Canvas(avatarBitmap)
        avatarCanvas.setDrawFilter(
            PaintFlagsDrawFilter(
                0,
                Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
            )
        )
        avatarCanvas.drawBitmap(resultBmp, 0f, 0f, tPaint)
        tPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        val maskBitmap = (cloudResult as CloudAlgoCombinationResult).maskBitmap
        maskBitmap?.let { avatarCanvas.drawBitmap(it, 0f, 0f, tPaint) }
        resultBmp = avatarBitmap
    } else if (sourceBitmap.getWidth() != resultBmp.getWidth() || sourceBitmap.getHeight() != resultBmp.getHeight()) {
        resultBmp =
            when (actionType) {
                ActionType.GAN_STYLE, ActionType.STYLE_TRANSFORM, ActionType.WHOLE_CARTOON, ActionType.FACE_CARTOON_PIC -> {
                    BitmapUtils.scale(resultBmp, sourceBitmap.getWidth(), sourceBitmap.getHeight())
                }
                // Width is capped at screen width with aspect kept: a 2160x2880 result on a
                // 1080-wide screen gives 1080 by 0.5*2880 = 1440.
                ActionType.FACE_SWAP -> {
                    val maxWidth = Resources.getSystem().displayMetrics.widthPixels
                    if (maxWidth < resultBmp.getWidth()) {
                        val maxHeight =
                            (maxWidth.toFloat() / (resultBmp.getWidth() * 1.0f)) * resultBmp.getHeight()
                        resultBmp = BitmapUtils.scale(resultBmp, maxWidth, maxHeight.toInt())
                    }
                    resultBmp
                }
                ActionType.CLOUDALGO -> {
                    // An empty ratio stretches to the source size; otherwise ratio must be
                    // "int:int", or split and toInt throw and the exception leaves this function.
                    if (TextUtils.isEmpty(action.ratio)) {
                        BitmapUtils.scale(resultBmp, sourceBitmap.getWidth(), sourceBitmap.getHeight())
                    } else {
                        val split =
                            action.ratio!!.split(":")
                        val x = split[0].toInt()
                        val y = split[1].toInt()
                        // Equal parts give a square whose side is the shorter source side.
                        if (x == y) {
                            val maxPixel = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight())
                            BitmapUtils.scale(resultBmp, maxPixel, maxPixel)
                        } else {
                            // When y < x the height becomes width/y*x; for ratio "4:3" and a
                            // 1500-wide result on a 1080-wide screen this gives 1080x1440.
                            if (y < x) {
                                val maxWidth = Resources.getSystem().displayMetrics.widthPixels
                                if (maxWidth < resultBmp.getWidth()) {
                                    val maxHeight = maxWidth / (y * 1.0f)
                                    resultBmp =
                                        BitmapUtils.scale(resultBmp, maxWidth, (maxHeight * x).toInt())
                                } else {
                                    val maxHeight = resultBmp.getWidth() / (y * 1.0f)
                                    resultBmp = BitmapUtils.scale(
                                        resultBmp,
                                        resultBmp.getWidth(),
                                        (maxHeight * x).toInt()
                                    )
                                }
                            } else {
                                // When y > x the width becomes height/x*y; for "3:4" and a
                                // 3000-high result on a 2400-high screen this gives 3200x2400.
                                val maxHeight = Resources.getSystem().displayMetrics.heightPixels
                                if (maxHeight < resultBmp.getHeight()) {
                                    val middleWidth = maxHeight / (x * 1.0f)
                                    resultBmp =
                                        BitmapUtils.scale(resultBmp, (middleWidth * y).toInt(), maxHeight)
                                } else {
                                    val middleWidth = resultBmp.getHeight() / (x * 1.0f)
                                    resultBmp = BitmapUtils.scale(
                                        resultBmp,
                                        (middleWidth * y).toInt(),
                                        resultBmp.getHeight()
                                    )
                                }
                            }
                            // Whatever the ratio step produced, the value returned for this branch
                            // is stretched to the source dimensions.
                            BitmapUtils.scale(resultBmp, sourceBitmap.getWidth(), sourceBitmap.getHeight())
                        }
                    }
                }
                else -> {
                    // Any other type becomes a square of the shorter source side, so a 1200x1600
                    // source gives 1200x1200.
                    val maxPixel = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight())
                    BitmapUtils.scale(resultBmp, maxPixel, maxPixel)
                }
            }
    }
    var stParam = StResultParam()
    // An existing non-empty filterPath is reused; otherwise a path is built from the template id,
    // or an empty id when there is no config.
    val cachePath = (stei.paramCenter.getEditParam(cellView.layerId) as FilterEditParams).filterPath
    val finalBmpPath =  cachePath.takeIf { it.isNotEmpty() } ?: run {
        val templateId = stei.getConfig()?.getTemplateId() ?: ""
        return@run stei.save1PPath1(templateId, cellView.layerId, sourceBitmap, style)
    }
    var maskPath: String? = null
    stei.saveBitmap(resultBmp, finalBmpPath)
    // For the combined action the mask and the unmasked cloud bitmap go to their own paths, the
    // mask is then recycled and cleared, and stParam records both paths with flag set.
    if (actionType == ActionType.AI_AND_SEGMENT) {
        maskPath = stei.save1PPath8(stei.getConfig()?.templateId ?: "", cellView.layerId, sourceBitmap, style)
        val rscCombineResult = cloudResult as CloudAlgoCombinationResult
        rscCombineResult.maskBitmap?.let { stei.saveBitmap(it, maskPath) }
        val bgPath: String = stei.save1PPath9(stei.getConfig()?.templateId ?: "", cellView.layerId, sourceBitmap, style)
        rscCombineResult.bitmap?.let { stei.saveBitmap(it, bgPath) }
        val previewBitmap = rscCombineResult.maskBitmap
        previewBitmap?.recycle()
        rscCombineResult.maskBitmap = null
        stParam.maskPath = maskPath
        stParam.resultPath = bgPath
        stParam.flag = true
        stParam.params = action.params ?: ""
    }
    // resultBmp was built from the copy, so the cloud bitmap can be released here after all saves
    // have used it.
    cloudResult.bitmap!!.recycle()
    cloudResult.bitmap = null
    LogUtil.log("edit_param", "ST resultBmp isMutable = ${resultBmp.isMutable}")

    // The result is applied only if still unrecycled, yet the source is recycled and success is
    // reported in either case; the reported cloudResult no longer holds a bitmap.
    withContext(Dispatchers.Main) {
        if (!resultBmp.isRecycled()) {
            stei.applySTResult(
                cellView.layerId,
                resultBmp,
                action,
                finalBmpPath,
                actionType!!,
                stParam
            )
        }
        BitmapUtils.recycle(sourceBitmap)
        finishBlock(cellView.layerId, ActionResult(true, action, cloudResult), taskUid)
    }
}
