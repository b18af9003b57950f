package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.LogUtil
import com.cydelor.facesegment.FaceSegmentApiManager
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.component.segment.ISegmentComponent
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.segment.SegmentConfig
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

private fun handleDefaultSegmentSky(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    // The uid is captured before the asynchronous work starts, so later callbacks can tell whether
    // this run is still current.
    val taskUid: String = component.getTaskUid(cellView.layerId)
    runSegmentSky(
        component = component,
        taskUid = taskUid,
        cellView = cellView,
        size = component.config!!.maskColor,
        actions = actions,
        action = action,
        callback = { mask, source, ac, currentTaskTid, result ->
            if (currentTaskTid != component.getTaskUid(cellView.layerId)) return@runSegmentSky

            checkAutoActions(component, cellView, actions, ActionResult(true, action, result))
        }
    )
}

private fun runSegmentSky(
    component: StaticEditComponent,
    taskUid: String,
    cellView: IStaticCellView,
    size: Int,
    actions: ArrayList<IAction>,
    action: IAction,
    callback: (bitmap: Bitmap, sourceBitmap: Bitmap, data: IAction, currentTaskTid: String?, result: CloudResult?) -> Unit
) {
    // Each action type is recorded at most once, however many times this runs.
    if (!component.actionTypes.contains(ActionType.SEGMENT_SKY))
        component.actionTypes.add(ActionType.SEGMENT_SKY)
    LogUtil.d("edit_param", "handleDefaultSegmentSky")
    val composeBitmap: Bitmap?
    val context = cellView.context
    val sizeLevel = KSizeLevel.NONE
    val p2Bitmap = cellView.p2Bitmap
    // Without a source image the sky action is recorded as failed and the remaining auto actions
    // are removed.
    if (p2Bitmap == null) {
        removeAutoActions(component, cellView, actions)
        insertOrUpdateAction(component, cellView.layerId, ActionResult(false, action))
        return
    } else {
        // A mutable ARGB_8888 copy is segmented and edited, so the cell's p2Bitmap itself is never
        // written to.
        composeBitmap = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
    }
    // A cell that already has a mask needs no sky segmentation
    if (!TextUtils.isEmpty(cellView.maskBitmapPath)) {
        removeAutoActions(component, cellView, actions)
        insertOrUpdateAction(component, cellView.layerId, ActionResult(true, action))
        return
    }

    val iSegmentComponent: ISegmentComponent =
        ComponentFactory.instance.createSegmentComponent()!!
    val segmentHost = FaceSegmentApiManager.getInstance().segmentHost

    val segmentConfig = SegmentConfig(
        context,
        size,
        size,
        size,
        31.25f,
        segmentHost,
        iSegmentComponent.countSegments(composeBitmap, sizeLevel)
    )
    segmentConfig.route = 2
    iSegmentComponent.setListener(segmentConfig)
    iSegmentComponent.segmentBitmapBasic(
        context,
        composeBitmap,
        size,
        { bitmap, sourceBitmap, result ->
            LogUtil.d(component.logTag, "currentTaskUid:" + component.getTaskUid(cellView.layerId))
            // Results from a segmentation started before the layer's task uid changed are stale
            // and are dropped, so an older run cannot overwrite a newer edit.
            if (taskUid != component.getTaskUid(cellView.layerId)) return@segmentBitmapBasic

            // Both the mask and the source bitmap are needed for the cutout; if either is missing,
            // the action fails and the remaining auto actions are dropped.
            if (bitmap != null && sourceBitmap != null) {
                component.applyCutoutEditWithCallback(
                    cellView, sourceBitmap, composeBitmap, bitmap, sizeLevel,
                    { image, data ->
                        callback.invoke(sourceBitmap, composeBitmap, action, taskUid, result)
                    })
            } else {
                removeAutoActions(component, cellView, actions)
                processResultAction(component, cellView.layerId, ActionResult(false, action, result))
            }
        })
}

private fun handleDefaultSkyFilter(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    val taskUid = component.getTaskUid(cellView.layerId)
    runResAction(component, taskUid, ResType.SKY_FILTER, action.path!!) { skyFilterResPath, currentTaskTid ->
        Log.d(component.logTag, "finish do Sky Filter Res $skyFilterResPath")
        // A sky filter resource that arrives after the layer's task changed is ignored.
        if (currentTaskTid != component.getTaskUid(cellView.layerId)) return@runResAction

        skyFilterResPath?.let {
            processStringBitmapAction(
                component,
                component.getTaskUid(cellView.layerId),
                cellView,
                component.config!!.maskColor,
                actions,
                action,
                skyFilterResPath,
                { _, _, _, _ ->
                    checkAutoActions(component, cellView, actions, ActionResult(true, action))
                }
            )
        }
    }
}

private fun handleDefaultSplitColors(
    component: StaticEditComponent,
    bitmap: Bitmap?,
    cellView: IStaticCellView,
    maskColor: Int,
    actions: ArrayList<IAction>,
    action: IAction,
) {
    if (!component.actionTypes.contains(ActionType.SPLITCOLORS)) component.actionTypes.add(ActionType.SPLITCOLORS)
    LogUtil.d(component.logTag, "handleDefaultSplitColors")
    // With no input bitmap the action is reported as failed through checkAutoActions.
    if (bitmap == null) {
        checkAutoActions(component, cellView, actions, ActionResult(false, action))
        return
    }

    // 判断action上是否需要选择蒙版
    if (action.maskEnable == 1) {
        val maskBitmapPath = cellView.maskBitmapPath
        // An empty path is never passed to the decoder; the cell is treated as having no mask.
        val matteBitmap = if (TextUtils.isEmpty(maskBitmapPath)) {
            null
        } else {
            BitmapFactory.decodeFile(maskBitmapPath)
        }
        if (matteBitmap != null) {
            runSplitColorsWithoutUI(component, cellView, actions, action, bitmap, matteBitmap)
        } else {
            // No stored mask could be decoded, so one is computed first and split colors continues
            // with it once it is ready.
            CoroutineScope(Dispatchers.Main).launch {
                val skySplitTaskUid = component.getTaskUid(cellView.layerId)
                component.runSplitColorsAction(
                    skySplitTaskUid,
                    bitmap,
                    cellView,
                    maskColor,
                    KSizeLevel.NONE,
                    { maskBitmap ->
                        runSplitColorsWithoutUI(component, cellView, actions, action, bitmap, maskBitmap)
                    }
                )
            }
        }
    } else {
        // When the action does not use a mask, split colors runs on the whole bitmap.
        runSplitColorsWithoutUI(component, cellView, actions, action, bitmap, null)
    }
}

private fun runSplitColorsWithoutUI(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction,
    bitmap: Bitmap,
    tempMaskBitmap: Bitmap?
) {
    val taskUid = component.getTaskUid(cellView.layerId)
    runResAction(component, taskUid, ResType.SPLITCOLORS, action.path!!) { splitColorsResPath, currentTaskTid ->
        if (currentTaskTid != component.getTaskUid(cellView.layerId)) return@runResAction
        if (splitColorsResPath != null) {
            // The uid is read again after the resource arrives, so the edit is tagged with the
            // task that is current now.
            val sptTaskUid = component.getTaskUid(cellView.layerId)
            // 如果蒙版选中状态需要mask参与处理 则需要传入对应的mask
            component.splitColorEdit2(
                sptTaskUid,
                cellView,
                action,
                splitColorsResPath,
                bitmap,
                tempMaskBitmap,
                { _ ->
                    checkAutoActions(component, cellView, actions, ActionResult(true, action))
                }
            )
        } else {
            // A missing split-colors resource reports the action as failed.
            checkAutoActions(component, cellView, actions, ActionResult(false, action))
        }
    }
}

private fun handleDefaultVideoSegment(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    if (!component.actionTypes.contains(ActionType.VIDEO_SEGMENT)) component.actionTypes.add(ActionType.VIDEO_SEGMENT)
    CoroutineScope(Dispatchers.Main).launch {
        // Load the bitmap off the main thread
        val deferred = async(Dispatchers.IO) {
            // The mask file is decoded on the IO dispatcher so the main thread is not blocked
            // while it is read.
            BitmapFactory.decodeFile(cellView.maskBitmapPath)
        }
        val bitmap = deferred.await()
        val videoSegTaskUid = component.getTaskUid(cellView.layerId)
        component.runVideoSegmentAction(
            videoSegTaskUid,
            bitmap,
            cellView,
            actions,
            action,
            { result ->
                checkAutoActions(component, cellView, actions, result)
            }
        )
    }
}
