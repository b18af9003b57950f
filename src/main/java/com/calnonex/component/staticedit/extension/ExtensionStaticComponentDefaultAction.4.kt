package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.text.TextUtils
import android.util.Log
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.LogUtil
import com.cydelor.facesegment.FaceSegmentApiManager
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.segment.SegmentConfig
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.StaticEditComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

private const val CUT_OUT_ROUTE = 1

private const val SKY_FILTER_ROUTE = 2

private fun handleLayerDefaultSegment(
    component: StaticEditComponent,
    taskUid: String,
    cellView: IStaticCellView,
    maxSize: Int,
    actions: ArrayList<IAction>,
    action: IAction,
    finishBlock: (foreground: Bitmap?, bg: Bitmap?, action: IAction?, uid: String?, cloudResult: CloudResult?) -> Unit
) {
    LogUtil.log("edit_param", "handleDefaultSegment")
    val smooth = action.getSmooth()
    // Any smooth id other than LOW, MIDDLE or HIGH falls back to NONE.
    val level = when (smooth) {
        KSizeLevel.LOW.id -> KSizeLevel.LOW
        KSizeLevel.MIDDLE.id -> KSizeLevel.MIDDLE
        KSizeLevel.HIGH.id -> KSizeLevel.HIGH
        else -> KSizeLevel.NONE
    }
    val context = cellView.getContext()
    val bitmap = cellView.getP2Bitmap()
    // With no source bitmap the remaining actions still run and a failure is recorded, so the
    // layer's pending count still goes down.
    if (bitmap == null) {
        processRemainingActions(component, cellView, actions)
        insertOrUpdateAction(component, cellView.getLayerId(), ActionResult(false, action))
        return
    }
    // Segmentation and the later edits work on a mutable ARGB_8888 copy, so the cell's own P2
    // bitmap stays unchanged.
    val bitmapCopy = bitmap.copy(
        Bitmap.Config.ARGB_8888,
        true
    )
    // A layer that already has a mask path skips segmentation and is recorded as a success.
    if (!TextUtils.isEmpty(cellView.getMaskBitmapPath())) {
        processRemainingActions(component, cellView, actions)
        insertOrUpdateAction(component, cellView.getLayerId(), ActionResult(true, action))
        return
    }
    val segmentComponent = ComponentFactory.getInstance().getSegmentComponent()!!
    val segmentHost = FaceSegmentApiManager.getInstance().getSegmentHost()
    val segmentCount = segmentComponent.countSegments(bitmapCopy, level)
    val segmentConfig =
        SegmentConfig(context, maxSize, maxSize, maxSize, 31.25f, segmentHost, segmentCount)
    // The route marks this config as part of the cutout flow.
    segmentConfig.setRoute(CUT_OUT_ROUTE)
    segmentComponent.setListener(segmentConfig)
    segmentComponent.segmentBitmapLeveled(
        context,
        bitmapCopy,
        maxSize,
        level
    ) { foreground, imagePng, fullPng, cloudResult ->
        LogUtil.log(component.logTag, "currentTaskUid:" + component.getTaskUid(cellView.getLayerId()))
        // A result that arrives after a newer task started on this layer is dropped without
        // recording any action result, so only the latest task's output reaches the layer.
        if (taskUid != component.getTaskUid(cellView.getLayerId())) {
            return@segmentBitmapLeveled
        }
        // All three outputs are needed for the mask edit; if any is missing, the failure goes
        // through processResultAction.
        if (foreground == null || imagePng == null || fullPng == null) {
            processRemainingActions(component, cellView, actions)
            processResultAction(
                component,
                cellView.getLayerId(),
                ActionResult(false, action, cloudResult)
            )
        } else {
            val callback = layerSegmentCallback(
                finishBlock,
                imagePng,
                bitmapCopy,
                action,
                taskUid,
                cloudResult
            )
            component.applyCutoutEditWithMasks(
                cellView,
                imagePng,
                fullPng,
                bitmapCopy,
                foreground,
                level,
                callback
            )
        }
    }
}

private fun handleLayerDefaultSkyFilter(
    component: StaticEditComponent,
    taskUid: String,
    cellView: IStaticCellView,
    maxSize: Int,
    actions: ArrayList<IAction>,
    action: IAction,
    path: String,
    finishBlock: (
        foreground: Bitmap?,
        background: Bitmap?,
        action: IAction,
        uid: String?
    ) -> Unit
) {
    // SKY_FILTER is registered at most once, however often this runs.
    component.actionTypes.apply {
        if (!contains(ActionType.SKY_FILTER)) {
            add(ActionType.SKY_FILTER)
        }
    }
    val context = cellView.getContext()
    val bitmap = cellView.getP2Bitmap()
    if (bitmap == null) {
        processRemainingActions(component, cellView, actions)
        insertOrUpdateAction(component, cellView.getLayerId(), ActionResult(false, action))
        return
    }
    val bitmapCopy = bitmap.copy(
        Bitmap.Config.ARGB_8888,
        true
    )
    val segmentComponent = ComponentFactory.getInstance().getSegmentComponent()!!
    val segmentHost = FaceSegmentApiManager.getInstance().getSegmentHost()
    val kLevel = KSizeLevel.NONE.id
    val segmentConfig =
        SegmentConfig(context, maxSize, maxSize, maxSize, 31.25f, segmentHost, kLevel)
    // The route marks this config as part of the sky filter flow.
    segmentConfig.setRoute(SKY_FILTER_ROUTE)
    segmentComponent.setListener(segmentConfig)
    segmentComponent.segmentBitmapBasic(
        context,
        bitmapCopy,
        maxSize
    ) { hair, cloth, cloudResult ->
        if (hair != null && cloth != null) {
            // The sky image is read from sky.jpg inside the given folder.
            val localPath = "$path/sky.jpg"
            val skyBitmap = BitmapUtils.loadBitmap(context, localPath, true)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // The sky is scaled to the cloth mask's size so that hair drawn at (0, 0) lines up
            // with it.
            val fixSkyBitmap = BitmapLoader.fitBitmap(skyBitmap, cloth.width, cloth.height)
            val canvas = Canvas(fixSkyBitmap)
            canvas.setDrawFilter(
                PaintFlagsDrawFilter(
                    0,
                    Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
                )
            )
            // Hair is drawn over the sky, so it stays in front of the new background.
            canvas.drawBitmap(hair, 0f, 0f, paint)
            if (fixSkyBitmap != null) {
                val callback = skyFilterCallback(
                    component,
                    cellView,
                    actions,
                    action,
                    cloudResult
                )
                component.applyCutoutEditWithPath(
                    cellView,
                    hair,
                    cloth,
                    fixSkyBitmap,
                    path,
                    callback
                )
            } else {
                checkAutoActions(component, cellView, actions, ActionResult(false, action, cloudResult))
            }
        } else {
            // A failed segmentation is reported through finishBlock with null bitmaps, not through
            // checkAutoActions.
            finishBlock(null, null, action, taskUid)
        }
        Log.d(component.logTag, "finish do Sky Filter")
    }
}

/**
 * 处理动作
 */
private fun handleTencentFaceDriven(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    // The action's type is added once; a null type is skipped.
    toActionType(action)?.apply {
        if (!component.actionTypes.contains(this)) {
            component.actionTypes.add(this)
        }
    }
    // The bitmap is fetched on the IO dispatcher, and the face action then starts on the main
    // thread.
    CoroutineScope(Dispatchers.Main).launch {
        // 1.检索bitmap
        val deferred = async(context = Dispatchers.IO) {
            return@async faceDrivenBitmap(component, cellView)
        }
        // 等待获取bitmap
        val x = deferred.await()

        // 2.获取任务uid
        val faceIdentifier = component.getTaskUid(cellView.getLayerId())
        val maskPath = resolveMaskPath(component, component.context!!, cellView.getLayerId())

        // 4.执行算法
        component.runTencentFaceAction(
            faceIdentifier,
            x,
            maskPath,
            cellView,
            actions,
            action,
            tencentFaceCallback(component, cellView, actions)
        )
    }
}

/**
 * Keeps one result per action type per layer. Each recorded result lowers the layer's pending
 * count in layerIndexMap by one; once no layer has a count of 1 or more, displayCallback(true)
 * runs on component.scope.
 */
private fun insertOrUpdateAction(component: StaticEditComponent, layerId: String, result: ActionResult) {
    Log.d(
        component.logTag,
        "processEffect insertOrUpdateAction $layerId 的action还剩${component.layerIndexMap[layerId]}"
    )
    // Without config2 nothing is stored and no pending count is lowered.
    if (component.config2 == null) {
        LogUtil.log("edit_param", "processEffect mConfig == null , return")
        return
    }

    // 获取layerId所有的最新处理的action数据
    val layerResults = getLayerResults(component, layerId)
    // 是否找到了layerId中与传入result对应的action，如果找到就更新找到的action
    var find = false
    if (layerResults.isNotEmpty()) {
        for (i in layerResults.indices) {
            val item = layerResults[i]
            // 匹配其中同类型的effect
            if (item.action.getType() == result.action.getType()) {
                // 用最新的更新原来的effect
                layerResults[i] = result
                val actionCount = component.layerIndexMap[layerId]
                if (actionCount != null) {
                    // 该layer的action数量减少一个
                    component.layerIndexMap[layerId] = (actionCount - 1)
                    Log.d(
                        component.logTag,
                        "processEffect $layerId 的action处理完成1个，还剩${component.layerIndexMap[layerId]}"
                    )
                    if (component.layerIndexMap[layerId] == 0) {
                        val notFinish = component.layerIndexMap.filter { it.value >= 1 }
                        if (notFinish.isEmpty()) {
                            component.scope.launch {
                                Log.d(
                                    component.logTag,
                                    "processEffect 1 所有layer的action都已处理完成"
                                )
                                component.displayCallback?.invoke(true)
                            }
                        }
                    }
                } else {
                    // When a matching entry is found but the layer has no count, display is
                    // reported as failed right away, without going through component.scope.
                    Log.d(component.logTag, "processEffect layer:${layerId}的actionCount为null,find=true")
                    component.displayCallback?.invoke(false)
                }
                find = true
            }
        }
    }
    if (!find) {
        layerResults.add(result)
        // A new type is appended and the list is stored back under layerId.
        component.actionResults[layerId] = layerResults
        // 该layer的action数量减少一个
        val actionCount = component.layerIndexMap[layerId]
        if (actionCount != null) {
            component.layerIndexMap[layerId] = (actionCount - 1)
            Log.d(
                component.logTag,
                "processEffect $layerId 的action处理完成1个，还剩${component.layerIndexMap[layerId]}"
            )
        } else {
            Log.d(component.logTag, "processEffect layer:${layerId}的actionCount为null,find=false")
        }

        var finish = true
        component.layerIndexMap.forEach {
            // Zero and negative counts both count as done, e.g. counts {a: 0, b: -1} finish, but
            // {a: 0, b: 2} does not.
            if (it.value != 0 && it.value > 0) {
                Log.d(component.logTag, "processEffect layer:${it.key} 还剩${it.value}")
                finish = false
            }
        }
        Log.d(component.logTag, "processEffect 所有layer的action是否已处理完成${finish}")
        if (finish) {
            Log.d(
                component.logTag,
                "processEffect 所有layer的action都已处理完成"
            )
            component.scope.launch {
                component.displayCallback?.invoke(true)
            }
        }
    }
}
