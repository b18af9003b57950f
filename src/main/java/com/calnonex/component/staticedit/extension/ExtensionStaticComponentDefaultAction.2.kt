package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import android.text.TextUtils
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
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
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.staticedit.view.StaticModelCellView
import java.util.ArrayList

/**
 * Runs the levelled ROI segmentation on a copy of the cell's p2Bitmap and applies the ROI cutout.
 * finishBlock is called only after a successful cutout for the task that is still current.
 */
private fun StaticEditComponent.handleDefaultRoiSegment(
    taskUid: String,
    iStaticCellView: IStaticCellView,
    maskColor: Int,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction,
    finishBlock: (takeBitmap: IAction, uid: String, d: CloudResult?) -> Unit
) {
    // The type is registered only once, so repeated calls leave actionTypes free of duplicates.
    if (!actionTypes.contains(ActionType.ROI_SEGMENT)) {
        actionTypes.add(ActionType.ROI_SEGMENT)
    }
    LogUtil.c("edit_param", "handleDefaultROISegment")
    val strictValue = KSizeLevel.NONE
    val ctx = iStaticCellView.context
    val p2Bitmap = iStaticCellView.p2Bitmap
    // Without a source bitmap, the cell's default actions are cleared and the action is recorded
    // as failed.
    if (null == p2Bitmap) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(iStaticCellView.layerId, ActionResult(false, action))
        return
    }
    // Segmentation works on a mutable ARGB_8888 copy, so the cell's p2Bitmap is left unchanged.
    val segmentBitmap = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
    // This throws if the factory has no segment component.
    val segComp = ComponentFactory.instance.getSegmentComponent()!!
    val bloomAPi = FaceSegmentApiManager.getInstance().getSegmentHost()
    val paramsCount = segComp.countSegments(segmentBitmap, strictValue)
    val segmentConfig = SegmentConfig(
        ctx,
        maskColor,
        maskColor,
        maskColor,
        31.25f,
        bloomAPi,
        paramsCount
    )
    segmentConfig.route = 1
    // The listener carries the segment count of this exact bitmap, so it is set before
    // segmentation starts.
    segComp.setListener(segmentConfig)
    segComp.segmentBitmapLeveledTriple(
        ctx,
        segmentBitmap,
        maskColor,
        strictValue
    ) { fullBody, _, maskBody, d ->
        run {
            LogUtil.c(
                logTag,
                "currentTaskUid:" + getTaskUid(iStaticCellView.layerId)
            )
            // The result is applied only if the layer's task uid still equals the one taken when
            // this run started. If a newer task has replaced it on the same layer, the result is
            // dropped and nothing is recorded.
            if (taskUid == getTaskUid(iStaticCellView.layerId)) {
                if (fullBody != null && maskBody != null) {
                    applyRoiCutoutEdit(
                        iStaticCellView,
                        maskBody,
                        fullBody,
                        strictValue,
                        { finishBlock(action, taskUid, d) }
                    )
                } else {
                    // When either result bitmap is missing, the cell's default actions are cleared
                    // before the failure is reported.
                    clearCellActions(iStaticCellView, defaultActionProtocol)
                    processResultAction(
                        iStaticCellView.layerId,
                        ActionResult(false, action, d)
                    )
                }
            }
        }
    }
}

/**
 * Starts the face ROI default action for the layer's current task. On success it passes the result
 * to checkAutoActions.
 */
private fun StaticEditComponent.startDefaultRoiSegmentFace(
    iStaticCellView: IStaticCellView,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction
) {
    val taskUid = getTaskUid(iStaticCellView.layerId)
    // config2 must be set before any default action starts, or this throws.
    handleDefaultRoiSegmentFace(taskUid, iStaticCellView, config2!!.maskColor, defaultActionProtocol, action) { bitmap, uid, d ->
        run {
            // This is checked again because finishBlock runs only after the cutout edit completes,
            // and by then another task may have taken over the layer.
            if (uid == getTaskUid(iStaticCellView.layerId)) {
                checkAutoActions(
                    iStaticCellView,
                    defaultActionProtocol,
                    ActionResult(true, action, d)
                )
            }
        }
    }
}

/**
 * Face ROI variant. It skips work when a mask path exists, fails when there is no face, and
 * otherwise segments with route 3 and applies the cutout.
 */
private fun StaticEditComponent.handleDefaultRoiSegmentFace(
    taskUid: String,
    iStaticCellView: IStaticCellView,
    maskColor: Int,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction,
    finishBlock: (bitmap: IAction, uid: String, d: CloudResult?) -> Unit
) {
    if (!actionTypes.contains(ActionType.ROI_SEGMENT_FACE)) {
        actionTypes.add(ActionType.ROI_SEGMENT_FACE)
    }
    LogUtil.c("edit_param", "handleDefaultRoiSegmentFace")
    val strictValue = KSizeLevel.NONE
    val ctx = iStaticCellView.context
    val p2Bitmap = iStaticCellView.p2Bitmap
    if (null == p2Bitmap) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(iStaticCellView.layerId, ActionResult(false, action))
        return
    }
    val segmentBitmap = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
    // A cell that already has a mask path is reported as a success without running segmentation.
    if (!TextUtils.isEmpty(iStaticCellView.maskBitmapPath)) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(iStaticCellView.layerId, ActionResult(true, action))
        return
    }
    // The cell must be a StaticModelCellView; any other IStaticCellView throws ClassCastException
    // here.
    if ((iStaticCellView as StaticModelCellView).hasFace) {
        val segComp = ComponentFactory.instance.getSegmentComponent()!!
        val bloomAPi = FaceSegmentApiManager.getInstance().getSegmentHost()
        val paramsCount = segComp.countSegments(segmentBitmap, strictValue)
        val segmentConfig = SegmentConfig(
            ctx,
            maskColor,
            maskColor,
            maskColor,
            31.25f,
            bloomAPi,
            paramsCount
        )
        // The face variants use route 3, while the body segmentation paths use route 1.
        segmentConfig.route = 3
        segComp.setListener(segmentConfig)
        segComp.segmentBitmapFlagged(
            ctx,
            segmentBitmap,
            maskColor,
            false
        ) { fullBody, maskBody, d ->
            run {
                LogUtil.c(
                    logTag,
                    "currentTaskUid:" + getTaskUid(iStaticCellView.layerId)
                )
                if (taskUid == getTaskUid(iStaticCellView.layerId)) {
                    if (maskBody != null) {
                        applyCutoutWithCallback(
                            iStaticCellView, fullBody!!, maskBody, strictValue,
                            { finishBlock(action, taskUid, d) }
                        )
                    } else {
                        clearCellActions(iStaticCellView, defaultActionProtocol)
                        processResultAction(
                            iStaticCellView.layerId,
                            ActionResult(false, action, d)
                        )
                    }
                }
            }
        }
    } else {
        // When the cell has no face, the action fails with FACE_DETECT_FAIL and segmentation never
        // starts.
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(iStaticCellView.layerId, ActionResult(false, action, CloudResult(null, false, CloudErrorCode.FACE_DETECT_FAIL)))
    }
}

/**
 * 触发默认动作
 */
private fun StaticEditComponent.startDefaultSegment(
    iStaticCellView: IStaticCellView,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction
) {
    val taskUid = getTaskUid(iStaticCellView.layerId)
    handleDefaultSegment(
        taskUid,
        iStaticCellView,
        config2!!.maskColor,
        defaultActionProtocol,
        action
    ) { fullBody, bodyBitmap, _, uid, d ->
        // 结果回调
        if (uid == getTaskUid(iStaticCellView.layerId)) {
            // 默认抠图成功
            if (!func_closeFloatEditWithModels()) {
                // Float edit is skipped when func_closeFloatEditWithModels returns true;
                // checkAutoActions is called either way.
                floatEdit(iStaticCellView, fullBody, bodyBitmap)
            }
            checkAutoActions(
                iStaticCellView,
                defaultActionProtocol,
                ActionResult(true, action, d)
            )
        }
    }
}

/**
 * On success, only checkAutoActions runs; unlike startDefaultSegment, no float edit is applied.
 */
private fun StaticEditComponent.startDefaultSegmentFace(
    iStaticCellView: IStaticCellView,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction
) {
    val taskUid = getTaskUid(iStaticCellView.layerId)
    handleDefaultSegmentFace(
        taskUid,
        iStaticCellView,
        config2!!.maskColor,
        defaultActionProtocol,
        action
    ) { fullBody, bodyBitmap, _, uid, d ->
        run {
            // 结果回调
            if (uid == getTaskUid(iStaticCellView.layerId)) {
                checkAutoActions(
                    iStaticCellView,
                    defaultActionProtocol,
                    ActionResult(true, action, d)
                )
            }
        }
    }
}

/**
 * 默认抠图
 */
private fun StaticEditComponent.handleDefaultSegment(
    taskUid: String,
    iStaticCellView: IStaticCellView,
    maskColor: Int,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction,
    finishBlock: (takeBitmap: Bitmap, originBitmap: Bitmap, action: IAction, uid: String, d: CloudResult?) -> Unit
) {
    if (!actionTypes.contains(ActionType.SEGMENT)) {
        actionTypes.add(ActionType.SEGMENT)
    }
    LogUtil.c("edit_param", "handleDefaultSegment")

    val strictValue = KSizeLevel.NONE
    val ctx = iStaticCellView.context

    val p2Bitmap = iStaticCellView.p2Bitmap
    if (null == p2Bitmap) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(iStaticCellView.layerId, ActionResult(false, action))
        return
    }

    // The copy is made before the mask-path check, so it also exists on the early-success return.
    var segmentBitmap = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
    if (!TextUtils.isEmpty(iStaticCellView.maskBitmapPath)) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(iStaticCellView.layerId, ActionResult(true, action))
        return
    }

    val segComp = ComponentFactory.instance.getSegmentComponent()!!
    val bloomAPi = FaceSegmentApiManager.getInstance().getSegmentHost()
    // The segment count is taken from the same copy that is segmented next, so the listener
    // matches that input.
    segComp.setListener(segComp.countSegments(segmentBitmap, strictValue).let {
        SegmentConfig(
            ctx, maskColor, maskColor, maskColor,
            31.25f, bloomAPi,  it
        ).apply {
            route = 1
        }
    })
    segComp.segmentBitmap(
        ctx,
        segmentBitmap,
        maskColor,
        false, null
    ) { fullBody, body, d ->
        run {
            LogUtil.c(
                logTag,
                "currentTaskUid:" + getTaskUid(iStaticCellView.layerId)
            )
            // Same stale-task guard: a result for a replaced task is ignored.
            if (taskUid == getTaskUid(iStaticCellView.layerId)) {
                if (fullBody != null && body != null) {
                    applyCutoutEdit(
                        iStaticCellView,
                        fullBody,
                        segmentBitmap,
                        maskBody = body,
                        strictValue,
                        { finishBlock(fullBody, segmentBitmap, action, taskUid, d) }
                    )
                } else {
                    clearCellActions(iStaticCellView, defaultActionProtocol)
                    processResultAction(
                        iStaticCellView.layerId,
                        ActionResult(false, action, d)
                    )
                }
            }
        }
    }
}

/**
 * Works like handleDefaultSegment, but segmentation runs only when the cell reports a face.
 */
private fun StaticEditComponent.handleDefaultSegmentFace(
    taskUid: String,
    iStaticCellView: IStaticCellView,
    maskColor: Int,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction,
    finishBlock: (takeBitmap: Bitmap, originBitmap: Bitmap, action: IAction, uid: String, d: CloudResult?) -> Unit
) {
    if (!actionTypes.contains(ActionType.SEGMENT_FACE)) {
        actionTypes.add(ActionType.SEGMENT_FACE)
    }
    LogUtil.c("edit_param", "handleDefaultSegmentFace")
    val strictValue = KSizeLevel.NONE
    val ctx = iStaticCellView.context
    val p2Bitmap = iStaticCellView.p2Bitmap
    if (null == p2Bitmap) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(iStaticCellView.layerId, ActionResult(false, action))
        return
    }

    var segmentBitmap = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)

    if (!TextUtils.isEmpty(iStaticCellView.maskBitmapPath)) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(iStaticCellView.layerId, ActionResult(true, action))
        return
    }
    if ((iStaticCellView as StaticModelCellView).hasFace) {
        val segComp = ComponentFactory.instance.getSegmentComponent()!!
        val bloomAPi = FaceSegmentApiManager.getInstance().getSegmentHost()
        val paramsCount = segComp.countSegments(segmentBitmap, strictValue)
        segComp.setListener(SegmentConfig(
            ctx, maskColor, maskColor, maskColor,
            31.25f, bloomAPi, paramsCount
        ).apply {
            route = 3
        })
        segComp.segmentBitmap(
            ctx,
            segmentBitmap,
            maskColor,
            false
        ) { fullBody, body, d ->
            run {
                LogUtil.c(
                    logTag,
                    "currentTaskUid:" + getTaskUid(iStaticCellView.layerId)
                )
                // Same stale-task guard: a result for a replaced task is ignored.
                if (taskUid == getTaskUid(iStaticCellView.layerId)) {
                    if (fullBody != null && body != null) {
                        applyCutoutEdit(
                            iStaticCellView,
                            body,
                            segmentBitmap, fullBody, strictValue,
                            { finishBlock(body, segmentBitmap, action, taskUid, d) }
                        )
                    } else {
                        clearCellActions(iStaticCellView, defaultActionProtocol)
                        processResultAction(
                            iStaticCellView.layerId,
                            ActionResult(false, action, d)
                        )
                    }

                }
            }
        }
    } else {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(iStaticCellView.layerId, ActionResult(false, action, CloudResult(null, false, CloudErrorCode.FACE_DETECT_FAIL)))
    }
}
