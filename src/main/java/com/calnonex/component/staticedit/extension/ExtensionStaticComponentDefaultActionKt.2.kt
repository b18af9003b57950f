package com.calnonex.component.staticedit.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.util.Log
import com.cydelor.colorspacelib.ColorSpaceUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.rttracker.RtParam
import com.cydelor.rttracker.RtResultHair
import com.cydelor.rttracker.RtTracker
import com.calnonex.component.base.component.edit.param.BokehEditParams
import com.calnonex.component.base.component.edit.param.TextEditParam
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.ProcessMode
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.staticedit.bean.Action
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Future
import kotlinx.coroutines.launch

/**
 * Types not listed return null, and callers must handle that.
 */
internal fun IAction.toActionType(): ActionType? = when (type) {
    ActionType.SEGMENT.type -> ActionType.SEGMENT
    ActionType.FILTER.type -> ActionType.FILTER
    ActionType.FILTER_BUILT_IN.type -> ActionType.FILTER_BUILT_IN
    ActionType.STYLE_TRANSFORM.type -> ActionType.STYLE_TRANSFORM
    ActionType.BOKEH.type -> ActionType.BOKEH
    ActionType.BLUR.type -> ActionType.BLUR
    ActionType.OUTLINE.type -> ActionType.OUTLINE
    ActionType.MULTIEXP.type -> ActionType.MULTIEXP
    ActionType.BG.type -> ActionType.BG
    ActionType.SPLITCOLORS.type -> ActionType.SPLITCOLORS
    ActionType.CARTOON_3D.type -> ActionType.CARTOON_3D
    ActionType.SKY_FILTER.type -> ActionType.SKY_FILTER
    ActionType.SEGMENT_SKY.type -> ActionType.SEGMENT_SKY
    ActionType.GENDER_CHANGE.type -> ActionType.GENDER_CHANGE
    ActionType.AGE_CHANGE.type -> ActionType.AGE_CHANGE
    ActionType.FACE_CARTOON_PIC.type -> ActionType.FACE_CARTOON_PIC
    ActionType.BARBIE.type -> ActionType.BARBIE
    ActionType.VIDEO_SEGMENT.type -> ActionType.VIDEO_SEGMENT
    ActionType.SEGMENT_FACE.type -> ActionType.SEGMENT_FACE
    ActionType.ROI_SEGMENT_FACE.type -> ActionType.ROI_SEGMENT_FACE
    ActionType.BIG_HEAD.type -> ActionType.BIG_HEAD
    ActionType.DISNEY.type -> ActionType.DISNEY
    ActionType.NARUTO.type -> ActionType.NARUTO
    ActionType.FACE_SWAP.type -> ActionType.FACE_SWAP
    ActionType.SIMPSON.type -> ActionType.SIMPSON
    ActionType.CARICATURE.type -> ActionType.CARICATURE
    ActionType.ARCANE.type -> ActionType.ARCANE
    ActionType.BABYBOSS.type -> ActionType.BABYBOSS
    ActionType.ROI_SEGMENT.type -> ActionType.ROI_SEGMENT
    ActionType.WHOLE_CARTOON.type -> ActionType.WHOLE_CARTOON
    ActionType.GAN_STYLE.type -> ActionType.GAN_STYLE
    ActionType.TEC_CARTOON_SMOOTH.type -> ActionType.TEC_CARTOON_SMOOTH
    ActionType.TEC_CARTOON_3D.type -> ActionType.TEC_CARTOON_3D
    ActionType.AI_AND_SEGMENT.type -> ActionType.AI_AND_SEGMENT
    ActionType.CLOUDALGO.type -> ActionType.CLOUDALGO
    ActionType.TENCENT_FACE_DRIVEN.type -> ActionType.TENCENT_FACE_DRIVEN
    else -> null
}

private fun detectHair2(context: Context, bitmap: Bitmap): RtResultHair? {
    // Zero-sized bitmaps return null before any tracker is created.
    if (bitmap.width <= 0 || bitmap.height <= 0) {
        return null
    }
    val param = RtParam()
    val p = Point()
    // convertBitmap writes the converted size into p, so width and height come from p rather than
    // from the bitmap.
    val mask = ColorSpaceUtil.convertBitmap(bitmap, p, 1)
    param.data = mask
    param.width = p.x
    param.height = p.y
    param.orientation = 0
    param.rotation = 0
    val characterDetector = RtTracker(context)
    characterDetector.setMode(0)
    characterDetector.setDetectType(2)
    characterDetector.setHairEnabled(true)
    param.mirror = false
    val rtResultHair = characterDetector.detectHair(param)
    // The tracker is created and released on every call.
    characterDetector.release()
    LogUtil.e("edit_param", "检测到头发 hairRect: ${rtResultHair.hairRect}")
    return rtResultHair
}

// 处理layer
private fun StaticEditComponent.doActions() {
    // 自动处理(开始处理)
    var scheduledTaskCount = 0
    val modelCells = rootView?.modelCells
    // config2 is only dereferenced when there are cells; a null config2 then throws before any
    // task is submitted.
    if (modelCells.isNullOrEmpty() || config2!!.isAutoProcess.not()) {
        scope.launch {
            displayCallback?.invoke(true)  // 直接返回，显示自身
        }
    } else {
        try {
            val submitTimeStamp = System.currentTimeMillis()
            val completionService =
                ExecutorCompletionService<Pair<String, Int>>(executorService)
            val futureQueue = ArrayList<Future<Pair<String, Int>>>()
            modelCells.forEach { view ->
                val task = completionService.submit(Callable<Pair<String, Int>> {
                    processLayer(view)
                })
                futureQueue.add(task)
            }
            // One take() per submitted layer, so every layer's count is added before the totals
            // are checked. If any processLayer throws, get() rethrows, the catch skips the rest
            // and no displayCallback is invoked.
            repeat(futureQueue.size) {
                val f = completionService.take()
                // take() hands back futures in completion order, not submission order, so the log
                // order of layers can differ from modelCells; each future is already done, so
                // get() does not block.
                Log.d(logTag, "processEffect Layer:${f.get().first}发出任务${f.get().second}个")
                //返回可能是0（不添加任务）
                scheduledTaskCount += f.get().second
            }
            Log.d(logTag, "processEffect 待处理任务数量:$scheduledTaskCount")
            Log.d(
                logTag, "processEffect 发出任务总耗时:${System.currentTimeMillis() - submitTimeStamp}"
            )
            if (scheduledTaskCount == 0) {
                scope.launch {
                    displayCallback?.invoke(true) // 没有任务添加，一定会返回最初图片
                }
            } else {
                // In LOOSE mode the view is shown with false right away, before the scheduled
                // tasks finish; other modes get no callback here.
                if (config2?.processMode == ProcessMode.LOOSE) {
                    scope.launch {
                        displayCallback?.invoke(false)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on both paths, so executorService accepts no new tasks after this; running
            // layer tasks are not cancelled.
            executorService.shutdown()
        }
    }
}

private fun StaticEditComponent.processLayer(
    cellView: IStaticCellView,
): Pair<String, Int> {
    val actions = cellView.layer.actions
    if (actions.isNullOrEmpty()) {
        return Pair(cellView.layerId, 0)
    }
    // The uid and the false flag are set before processLayerActions, so the layer starts out
    // marked unfinished.
    generateTaskUid(cellView.layerId)
    taskFlags[cellView.layerId] = false
    // The cast requires the layer to hold an ArrayList; any other list type throws
    // ClassCastException.
    processLayerActions(cellView, actions as ArrayList<IAction>)
    // Reports the action count, not finished work; layers without actions report 0.
    return Pair(cellView.layerId, actions.size)
}

internal fun BokehEditParams.toEditAction(): IAction = Action(
    actionType,
    actionPath,
    0f,
    0,
    0f,
    0f,
    0f,
    0,
    0,
    age,
    gender,
    emotion,
    needDetect,
    needCache,
    modId,
    effectType,
    effectPath,
    cloudalgoPath,
    style,
    ratio,
    needFace,
    cloudalgoParams,
    projectId,
    templateId,
    videoRatio,
    synchronize,
)

/**
 * Text edits carry no project, template or video ratio, and are always synchronous.
 */
internal fun TextEditParam.toBasicAction(): IAction = Action(
    actionType,
    actionPath,
    0f,
    0,
    0f,
    0f,
    0f,
    0,
    0,
    age,
    gender,
    emotion,
    needDetect,
    needCache,
    modId,
    effectType,
    effectPath,
    cloudalgoPath,
    style,
    ratio,
    needFace,
    cloudalgoParams,
    null,
    null,
    null,
    true,
)

internal fun StaticEditComponent.getLayerResults(layerId: String): List<ActionResult> {
    // An unknown layer gets a new empty list that is not stored in actionResults.
    return actionResults[layerId] ?: ArrayList()
}

/**
 * SEGMENT and ROI_SEGMENT map to 1, sky to 2, face segments to 3, style or AI types to 4, and
 * anything else to -1.
 */
private fun getActionPriority(actionType: String): Int {
    return when (actionType) {
        ActionType.SEGMENT.type,
        ActionType.ROI_SEGMENT.type -> 1
        ActionType.SEGMENT_SKY.type -> 2
        ActionType.SEGMENT_FACE.type,
        ActionType.ROI_SEGMENT_FACE.type -> 3
        else -> if (isStyleOrAiType(actionType)) {
            4
        } else {
            -1
        }
    }
}
