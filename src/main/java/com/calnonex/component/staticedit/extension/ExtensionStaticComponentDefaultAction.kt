package com.calnonex.component.staticedit.extension

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import android.text.TextUtils
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.cydelor.facesegment.FaceSegmentApiManager
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.segment.SegmentConfig
import com.calnonex.component.staticedit.view.StaticModelCellView
import java.util.ArrayList
import android.graphics.BitmapFactory
import android.util.Log
import com.calnonex.component.base.component.segment.ISegmentComponent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.base.utils.BitmapUtils
import com.lanrovo.facedetect.FaceDetectEngine
import com.calnonex.component.staticedit.bean.Action
import java.util.concurrent.Executors

/**
 * Runs hair detection on the layer's bitmap and stores a non-null result on the cell's static
 * element. The ActionType is registered before any work starts, the bitmap is fetched on the IO
 * dispatcher and detectHair runs back on Main. Success is reported whenever both the bitmap and
 * the context exist, even if detectHair returns null; only a missing bitmap or context reports
 * failure.
 */
internal fun handleDefaultEngineHairEffect(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    // toActionType yields a nullable value, so an action without a type registers nothing; the
    // contains check keeps actionTypes free of duplicates when the same type appears in several
    // actions.
    action.toActionType()?.apply {
        if (!component.actionTypes.contains(this)) {
            component.actionTypes.add(this)
        }
    }
    CoroutineScope(Dispatchers.Main).launch {
        // Fetch the layer bitmap off the main thread before running hair detection
        val job = async(Dispatchers.IO) {
            component.getLayerP2_1BmpViaId(cellView.layerId)
        }
        // await suspends the Main coroutine without blocking the thread, so the layer lookup stays
        // on IO while the result is used on Main.
        val image = job.await()
        val context = component.getContext()
        if (image != null && context != null) {
            val result = detectHair(context, image)
            // A null detection leaves whatever rtResultHair already held in place.
            if (result != null) {
                cellView.staticElement.rtResultHair = result
            }
            component.checkAutoActions(cellView, actions, ActionResult(true, action, null))
        } else component.checkAutoActions(cellView, actions, ActionResult(false, action, null))
    }
}

/**
 * Does no image work: it only registers the action's type and reports success from a
 * Main-dispatcher coroutine, so the cell's queue moves on to its next action.
 */
internal fun handleDefaultEnginePoseEffect(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    action.toActionType()?.apply {
        if (!component.actionTypes.contains(this)) {
            component.actionTypes.add(this)
        }
    }
    CoroutineScope(Dispatchers.Main).launch { component.checkAutoActions(cellView, actions, ActionResult(true, action, null)) }
}

/**
 * Applies a filter resource to the layer's bitmap. The bitmap is read synchronously on the calling
 * thread, and a missing bitmap reports failure at once. Otherwise the FILTER resource named by
 * action.path is loaded and its path is handed to filterEdit, whose completion reports success; a
 * null resource path reports failure.
 */
internal fun handleDefaultFilter(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    if (!component.actionTypes.contains(ActionType.FILTER)) {
        component.actionTypes.add(ActionType.FILTER)
    }
    val bmp = component.getLayerP2_1BmpViaId(cellView.layerId)
    if (bmp == null) {
        component.checkAutoActions(cellView, actions, ActionResult(false, action))
        return
    }
    // Captured before the asynchronous resource load; the load callback compares the uid it
    // receives with the layer's current one and returns silently when they differ, so a layer
    // whose task was restarted never gets this result.
    val uid = component.getTaskUid(cellView.layerId)
    // action.path is asserted non-null, so an action without a path throws here before any loading
    // starts.
    component.loadResource(uid, ResType.FILTER, action.path!!) { it, t ->
        if (t != component.getTaskUid(cellView.layerId)) return@loadResource
        if (it != null) {
            // Strips one leading slash so the value passed as pathInAssets is relative, e.g.
            // "/filters/warm" becomes "filters/warm", while "filters/warm" passes through
            // unchanged.
            val pathInAssets = if (it.startsWith("/")) {
                it.removePrefix("/")
            } else {
                it
            }
            // Uses the bitmap read before loading began and a fixed 0.75f argument; the task uid
            // is read again here and matches the one just checked in the callback.
            component.filterEdit(
                component.getTaskUid(cellView.layerId),
                cellView.layerId, true,
                pathInAssets,
                bmp,
                0.75f
            ) {
                component.checkAutoActions(cellView, actions, ActionResult(true, action))
            }
        } else {
            component.checkAutoActions(cellView, actions, ActionResult(false, action))
        }
    }
}

/**
 * Blends the body bitmap with a multi-exposure resource through a mask. The mask comes from the
 * cell's stored mask file when one loads, otherwise from handleSegment run with config.maskColor.
 * A null bodyBitmap reports failure before any mask work.
 */
internal fun handleDefaultMultiExp(
    component: StaticEditComponent,
    bodyBitmap: Bitmap?,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    if (!component.actionTypes.contains(ActionType.MULTIEXP)) {
        component.actionTypes.add(ActionType.MULTIEXP)
    }
    LogUtil.debug(component.logTag, "handleDefaultMultiExp")
    //本地元属于不可变,从而修改他
    val bitmapForMultiExp = bodyBitmap?.copy(Bitmap.Config.ARGB_8888, true)
    // Null either when bodyBitmap is null or when Bitmap.copy cannot create the copy; both cases
    // report failure and stop.
    if (bitmapForMultiExp == null) {
        component.checkAutoActions(cellView, actions, ActionResult(false, action))
        return
    }
    val psBitmapPath = cellView.maskBitmapPath
    // TextUtils.isEmpty treats null and an empty string alike, so either one skips loading and
    // leaves the mask to segmentation.
    val psBitmapLocal = if (!TextUtils.isEmpty(psBitmapPath)) BitmapLoader.loadBitmap(
        cellView.getContext(),
        psBitmapPath
    ) else null
    // Without a stored mask, one is produced by segmentation using the maskColor from config.
    if (psBitmapLocal == null && component.config != null) {
        // handleSegment is started from a Main-dispatcher coroutine and segments the original
        // bodyBitmap, while the mutable copy is kept aside for the blend itself.
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.debug("edit_param", "start handle MultiExpo")
            component.handleSegment(
                component.getTaskUid(cellView.layerId),
                bodyBitmap,
                cellView,
                component.config!!.maskColor,
                KSizeLevel.NONE
            ) { _, maskBitmap, _, _ ->
                if (maskBitmap != null) {
                    handleDefaultMultiexpWithoutUI(
                        component,
                        cellView,
                        actions,
                        action,
                        bitmapForMultiExp,
                        maskBitmap
                    )
                } else {
                    component.checkAutoActions(cellView, actions, ActionResult(false, action))
                }
            }
        }
    } else if (psBitmapLocal != null) {
        // A stored mask is used directly, with no segmentation and no coroutine.
        handleDefaultMultiexpWithoutUI(
            component,
            cellView,
            actions,
            action,
            bitmapForMultiExp,
            psBitmapLocal
        )
    }
}

/**
 * Loads the MULTIEXP resource named by action.path and runs doubleExposeEdit on the mutable body
 * copy and the mask, forwarding doubleExposeEdit's own ActionResult to checkAutoActions. Resource
 * callbacks whose uid no longer matches the layer's task are ignored; a null resource path reports
 * failure.
 */
private fun handleDefaultMultiexpWithoutUI(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction,
    bodyOutBitmap: Bitmap,
    psBitmapLocal: Bitmap
) {
    LogUtil.debug("edit_param", "start handle getResource")
    component.loadResource(
        component.getTaskUid(cellView.layerId),
        ResType.MULTIEXP,
        action.path!!
    ) { it, t ->
        if (t != component.getTaskUid(cellView.layerId)) return@loadResource
        LogUtil.debug("edit_param", "start handle MultiexpWithoutUI")
        if (it != null) {
            component.doubleExposeEdit(
                component.getTaskUid(cellView.layerId),
                cellView,
                actions,
                action,
                bodyOutBitmap,
                psBitmapLocal,
                it
            ) { _, actionResult, _ ->
                component.checkAutoActions(cellView, actions, actionResult)
            }
        } else {
            // The failure for a null resource path is reported from a coroutine on component.scope
            // rather than directly inside the load callback.
            component.scope.launch {
                component.checkAutoActions(cellView, actions, ActionResult(false, action))
            }
        }
    }
}

/**
 * Runs strokeEdit for the cell and passes its ActionResult on unchanged, after dropping callbacks
 * whose uid no longer matches the layer's current task uid.
 */
internal fun handleDefaultOutline(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    if (!component.actionTypes.contains(ActionType.OUTLINE)) {
        component.actionTypes.add(ActionType.OUTLINE)
    }
    component.strokeEdit(
        component.getTaskUid(cellView.layerId),
        cellView,
        actions,
        action,
        outLine = fun(
            _: String,
            result: ActionResult,
            t: String?
        ) {
            // The first callback argument is ignored; only the result and the uid decide what
            // happens.
            if (t != component.getTaskUid(cellView.layerId)) return
            component.checkAutoActions(cellView, actions, result)
        })
}

/**
 * Starts region-of-interest segmentation with config.maskColor, where config is asserted non-null.
 * The completion block always reports success with the cloud result; the failure paths inside
 * handleDefaultRoiSegment record their result directly through insertOrUpdateAction and never call
 * this block.
 */
internal fun handleDefaultROISegment(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    val checkResult = fun(_: IAction, t: String?, result: CloudResult?) {
        if (t != component.getTaskUid(cellView.layerId)) return
        component.checkAutoActions(cellView,
            actions,
            ActionResult(true, action, result)
        )
    }
    component.handleDefaultRoiSegment(
        component.getTaskUid(cellView.layerId),
        cellView,
        component.config!!.maskColor,
        actions,
        action,
        checkResult
    )
}

/**
 * Segments a mutable copy of the cell's p2Bitmap with the leveled-triple call and applies the ROI
 * cutout. A missing p2Bitmap, or a segmentation result lacking either the full body or the mask,
 * clears the cell's queued actions and records a failure; a stale callback does nothing at all.
 * Unlike the segment and face variants, there is no stored-mask shortcut here.
 */
private fun StaticEditComponent.handleDefaultRoiSegment(
    taskUid: String?,
    iStaticCellView: IStaticCellView,
    maskColor: Int,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction,
    finishBlock: (takeBitmap: IAction, uid: String?, d: CloudResult?) -> Unit
) {
    if (!actionTypes.contains(ActionType.ROI_SEGMENT)) {
        actionTypes.add(ActionType.ROI_SEGMENT)
    }
    LogUtil.d("edit_param", "handleDefaultROISegment")
    // KSizeLevel.NONE serves both to count segments and as the strict level; unlike
    // handleLayerDefaultSegment, action.smooth is not consulted.
    val strictValue = KSizeLevel.NONE
    val ctx = iStaticCellView.getContext()
    val p2Bitmap = iStaticCellView.p2Bitmap
    if (null == p2Bitmap) {
        // The queue is cleared before recording, so the pending count drops by the queued actions
        // plus this one and the overall run can still reach zero.
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(this, iStaticCellView.layerId, ActionResult(false, action))
        return
    }
    // Segmentation works on a new ARGB_8888 mutable bitmap rather than on the cell's p2Bitmap
    // itself.
    val segmentBitmap = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
    val segComp = ComponentFactory.instance.segmentComponent!!
    val bloomAPi = FaceSegmentApiManager.getInstance().getSegmentHost()
    // The segment count is computed from the same copy and level that are segmented, and it goes
    // into SegmentConfig's last argument.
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
    // Route 1 is the value CUT_OUT_ROUTE holds; the sky handlers use 2 and the face variants 3.
    segmentConfig.route = 1
    // The listener is installed on the factory's segment component before segmentation starts, so
    // this config is in place for the call below.
    segComp.setListener(segmentConfig)
    segComp.segmentBitmapLeveledTriple(
        ctx,
        segmentBitmap,
        maskColor,
        strictValue
    ) { fullBody, _, maskBody, d ->
        run {
            LogUtil.d(
                logTag,
                "currentTaskUid:" + getTaskUid(iStaticCellView.layerId)
            )
            // Results for a layer whose task uid changed since segmentation began are dropped
            // without any record.
            if (taskUid == getTaskUid(iStaticCellView.layerId)) {
                if (fullBody != null && maskBody != null) {
                    // finishBlock runs only once applyRoiCutoutEdit invokes its completion, so
                    // success is reported after the cutout has been applied.
                    applyRoiCutoutEdit(
                        iStaticCellView,
                        maskBody,
                        fullBody,
                        strictValue,
                        { finishBlock(action, taskUid, d) }
                    )
                } else {
                    clearCellActions(iStaticCellView, defaultActionProtocol)
                    insertOrUpdateAction(
                        this, iStaticCellView.layerId,
                        ActionResult(false, action, d)
                    )
                }
            }
        }
    }
}

/**
 * Entry point for face ROI segmentation: captures the layer's task uid, runs
 * handleDefaultRoiSegmentFace with config.maskColor, and reports success with the cloud result if
 * the uid still matches when the cutout finishes.
 */
internal fun StaticEditComponent.startDefaultRoiSegmentFace(
    iStaticCellView: IStaticCellView,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction
) {
    val taskUid = getTaskUid(iStaticCellView.layerId)
    // config must be set before any default action starts, or this throws.
    handleDefaultRoiSegmentFace(taskUid, iStaticCellView, config!!.maskColor, defaultActionProtocol, action) { bitmap, uid, d ->
        run {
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
 * Face variant of ROI segmentation. A stored mask path reports success without segmenting;
 * otherwise a cell whose hasFace flag is set runs segmentBitmapFlagged on route 3 and applies the
 * cutout through applyCutoutWithCallback. A cell without a face records FACE_DETECT_FAIL, and a
 * missing p2Bitmap or mask records a plain failure.
 */
private fun StaticEditComponent.handleDefaultRoiSegmentFace(
    taskUid: String?,
    iStaticCellView: IStaticCellView,
    maskColor: Int,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction,
    finishBlock: (bitmap: IAction, uid: String?, d: CloudResult?) -> Unit
) {
    if (!actionTypes.contains(ActionType.ROI_SEGMENT_FACE)) {
        actionTypes.add(ActionType.ROI_SEGMENT_FACE)
    }
    LogUtil.d("edit_param", "handleDefaultRoiSegmentFace")
    val strictValue = KSizeLevel.NONE
    val ctx = iStaticCellView.getContext()
    val p2Bitmap = iStaticCellView.p2Bitmap
    if (null == p2Bitmap) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(this, iStaticCellView.layerId, ActionResult(false, action))
        return
    }
    val segmentBitmap = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
    // A non-empty stored mask path counts as success: the remaining queued actions are dropped and
    // this action is recorded as done, even though the copy above has already been made.
    if (!TextUtils.isEmpty(iStaticCellView.maskBitmapPath)) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(this, iStaticCellView.layerId, ActionResult(true, action))
        return
    }
    // The cast throws ClassCastException for any other IStaticCellView; hasFace is set by the face
    // detection in startAutoProcessEffect or startProcessEffectByLayerId.
    if ((iStaticCellView as StaticModelCellView).hasFace) {
        val segComp = ComponentFactory.instance.segmentComponent!!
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
        segmentConfig.route = 3
        segComp.setListener(segmentConfig)
        segComp.segmentBitmapFlagged(
            ctx,
            segmentBitmap,
            maskColor,
            false
        ) { fullBody, maskBody, d ->
            run {
                LogUtil.d(
                    logTag,
                    "currentTaskUid:" + getTaskUid(iStaticCellView.layerId)
                )
                if (taskUid == getTaskUid(iStaticCellView.layerId)) {
                    // Only the mask is tested here; fullBody is asserted non-null as it is passed
                    // on.
                    if (maskBody != null) {
                        applyCutoutWithCallback(
                            iStaticCellView, fullBody!!, maskBody, strictValue,
                            { finishBlock(action, taskUid, d) }
                        )
                    } else {
                        clearCellActions(iStaticCellView, defaultActionProtocol)
                        insertOrUpdateAction(
                            this, iStaticCellView.layerId,
                            ActionResult(false, action, d)
                        )
                    }
                }
            }
        }
    } else {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        // With no face, segmentation is skipped, the queue cleared and failure recorded with a
        // CloudResult carrying FACE_DETECT_FAIL.
        insertOrUpdateAction(this, iStaticCellView.layerId, ActionResult(false, action, CloudResult(null, false, CloudErrorCode.FACE_DETECT_FAIL)))
    }
}

/**
 * 触发默认动作
 */
internal fun StaticEditComponent.startDefaultSegment(
    iStaticCellView: IStaticCellView,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction
) {
    // Captured before segmentation and compared against the uid the callback receives, so only the
    // run that is still current reports back.
    val taskUid = getTaskUid(iStaticCellView.layerId)
    handleDefaultSegment(
        taskUid,
        iStaticCellView,
        config!!.maskColor,
        defaultActionProtocol,
        action
    ) { fullBody, bodyBitmap, _, uid, d ->
        // 结果回调
        if (uid == getTaskUid(iStaticCellView.layerId)) {
            // 默认抠图成功
            if (!func_closeFloatEditWithModels()) {
                // floatEdit receives the full body and the origin copy, and is skipped when
                // func_closeFloatEditWithModels returns true; success is reported in both cases.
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
 * Same as startDefaultSegment except that no floatEdit happens; success is reported only when the
 * uid still matches the layer's current task.
 */
internal fun StaticEditComponent.startDefaultSegmentFace(
    iStaticCellView: IStaticCellView,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction
) {
    val taskUid = getTaskUid(iStaticCellView.layerId)
    handleDefaultSegmentFace(
        taskUid,
        iStaticCellView,
        config!!.maskColor,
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
    taskUid: String?,
    iStaticCellView: IStaticCellView,
    maskColor: Int,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction,
    finishBlock: (takeBitmap: Bitmap, originBitmap: Bitmap, action: IAction, uid: String?, d: CloudResult?) -> Unit
) {
    if (!actionTypes.contains(ActionType.SEGMENT)) {
        actionTypes.add(ActionType.SEGMENT)
    }
    LogUtil.d("edit_param", "handleDefaultSegment")

    val strictValue = KSizeLevel.NONE
    val ctx = iStaticCellView.getContext()

    val p2Bitmap = iStaticCellView.p2Bitmap
    if (null == p2Bitmap) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(this, iStaticCellView.layerId, ActionResult(false, action))
        return
    }

    // The same copy is segmented and later handed to applyCutoutEdit and to finishBlock as the
    // origin bitmap.
    var segmentBitmap = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
    // A stored mask path counts as success without segmentation; the remaining queued actions are
    // dropped first.
    if (!TextUtils.isEmpty(iStaticCellView.maskBitmapPath)) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(this, iStaticCellView.layerId, ActionResult(true, action))
        return
    }

    val segComp = ComponentFactory.instance.segmentComponent!!
    val bloomAPi = FaceSegmentApiManager.getInstance().getSegmentHost()
    // The segment count comes from the copy at NONE level and is wrapped in a route-1
    // SegmentConfig that is installed before segmentation starts.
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
        false
    ) { fullBody, body, d ->
        run {
            LogUtil.d(
                logTag,
                "currentTaskUid:" + getTaskUid(iStaticCellView.layerId)
            )
            if (taskUid == getTaskUid(iStaticCellView.layerId)) {
                if (fullBody != null && body != null) {
                    // finishBlock gets fullBody as its first bitmap and the copy as origin, only
                    // after applyCutoutEdit completes.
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
                    insertOrUpdateAction(
                        this, iStaticCellView.layerId,
                        ActionResult(false, action, d)
                    )
                }
            }
        }
    }
}

/**
 * Face variant of handleDefaultSegment, with the same stored-mask shortcut. It runs only when the
 * cell's hasFace flag is set, uses route 3, and finishBlock receives the mask body instead of the
 * full body as its first bitmap. Without a face it records FACE_DETECT_FAIL.
 */
private fun StaticEditComponent.handleDefaultSegmentFace(
    taskUid: String?,
    iStaticCellView: IStaticCellView,
    maskColor: Int,
    defaultActionProtocol: ArrayList<IAction>,
    action: IAction,
    finishBlock: (takeBitmap: Bitmap, originBitmap: Bitmap, action: IAction, uid: String?, d: CloudResult?) -> Unit
) {
    if (!actionTypes.contains(ActionType.SEGMENT_FACE)) {
        actionTypes.add(ActionType.SEGMENT_FACE)
    }
    LogUtil.d("edit_param", "handleDefaultSegmentFace")
    val strictValue = KSizeLevel.NONE
    val ctx = iStaticCellView.getContext()
    val p2Bitmap = iStaticCellView.p2Bitmap
    if (null == p2Bitmap) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(this, iStaticCellView.layerId, ActionResult(false, action))
        return
    }

    var segmentBitmap = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)

    if (!TextUtils.isEmpty(iStaticCellView.maskBitmapPath)) {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(this, iStaticCellView.layerId, ActionResult(true, action))
        return
    }
    if ((iStaticCellView as StaticModelCellView).hasFace) {
        val segComp = ComponentFactory.instance.segmentComponent!!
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
                LogUtil.d(
                    logTag,
                    "currentTaskUid:" + getTaskUid(iStaticCellView.layerId)
                )
                if (taskUid == getTaskUid(iStaticCellView.layerId)) {
                    if (fullBody != null && body != null) {
                        // Both the full body and the mask body must be present; either being null
                        // clears the queue and records failure with the cloud result.
                        applyCutoutEdit(
                            iStaticCellView,
                            fullBody,
                            segmentBitmap, body, strictValue,
                            { finishBlock(body, segmentBitmap, action, taskUid, d) }
                        )
                    } else {
                        clearCellActions(iStaticCellView, defaultActionProtocol)
                        insertOrUpdateAction(
                            this, iStaticCellView.layerId,
                            ActionResult(false, action, d)
                        )
                    }

                }
            }
        }
    } else {
        clearCellActions(iStaticCellView, defaultActionProtocol)
        insertOrUpdateAction(this, iStaticCellView.layerId, ActionResult(false, action, CloudResult(null, false, CloudErrorCode.FACE_DETECT_FAIL)))
    }
}

/**
 * Runs sky segmentation with config.maskColor passed as runSegmentSky's size, and reports success
 * with the cloud result once the sky result is saved, ignoring stale callbacks. Failures are
 * recorded inside runSegmentSky itself.
 */
internal fun handleDefaultSegmentSky(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    val taskUid: String? = component.getTaskUid(cellView.layerId)
    runSegmentSky(
        component = component,
        taskUid = taskUid,
        cellView = cellView,
        size = component.config!!.maskColor,
        actions = actions,
        action = action,
        callback = { mask, source, ac, currentTaskTid, result ->
            if (currentTaskTid != component.getTaskUid(cellView.layerId)) return@runSegmentSky

            component.checkAutoActions(cellView, actions, ActionResult(true, action, result))
        }
    )
}

/**
 * Sky segmentation: registers SEGMENT_SKY, copies p2Bitmap, and reports success straight away when
 * the cell already has a stored mask. Otherwise it runs segmentBitmapBasic on route 2. When both
 * returned bitmaps exist they are saved with saveSkySegmentResult and the callback fires after
 * that; missing output clears the queue and records failure.
 */
private fun runSegmentSky(
    component: StaticEditComponent,
    taskUid: String?,
    cellView: IStaticCellView,
    size: Int,
    actions: ArrayList<IAction>,
    action: IAction,
    callback: (bitmap: Bitmap, sourceBitmap: Bitmap, data: IAction, currentTaskTid: String?, result: CloudResult?) -> Unit
) {
    if (!component.actionTypes.contains(ActionType.SEGMENT_SKY))
        component.actionTypes.add(ActionType.SEGMENT_SKY)
    LogUtil.d("edit_param", "handleDefaultSegmentSky")
    val composeBitmap: Bitmap?
    val context = cellView.getContext()
    val sizeLevel = KSizeLevel.NONE
    val p2Bitmap = cellView.p2Bitmap
    if (p2Bitmap == null) {
        component.clearCellActions(cellView, actions)
        insertOrUpdateAction(component, cellView.layerId, ActionResult(false, action))
        return
    } else {
        // The copy is segmented and also handed to the callback as its second bitmap.
        composeBitmap = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
    }
    // A cell that already has a mask needs no sky segmentation
    if (!TextUtils.isEmpty(cellView.maskBitmapPath)) {
        component.clearCellActions(cellView, actions)
        insertOrUpdateAction(component, cellView.layerId, ActionResult(true, action))
        return
    }

    val iSegmentComponent: ISegmentComponent =
        ComponentFactory.instance.segmentComponent!!
    val segmentHost = FaceSegmentApiManager.getInstance().segmentHost

    // The same size value fills all three size arguments of SegmentConfig, as in the other
    // handlers.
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
            if (taskUid != component.getTaskUid(cellView.layerId)) return@segmentBitmapBasic

            if (bitmap != null && sourceBitmap != null) {
                component.saveSkySegmentResult(
                    cellView, sourceBitmap, composeBitmap, bitmap, sizeLevel,
                    {
                        // The callback receives sourceBitmap first and the copy second;
                        // handleDefaultSegmentSky names these mask and source.
                        callback.invoke(sourceBitmap, composeBitmap, action, taskUid, result)
                    })
            } else {
                component.clearCellActions(cellView, actions)
                insertOrUpdateAction(component, cellView.layerId, ActionResult(false, action, result))
            }
        })
}

/**
 * Loads the SKY_FILTER resource and, when its path is non-null, runs handleLayerDefaultSkyFilter;
 * a null path reports failure. handleLayerDefaultSkyFilter calls finishBlock only with two nulls,
 * so this lambda records a failure, while success is reported through
 * LayerDefaultSkyFilterCallback.
 */
internal fun handleDefaultSkyFilter(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    val taskUid = component.getTaskUid(cellView.layerId)
    // action.path is asserted non-null; the load callback drops results whose uid no longer
    // matches the layer.
    component.loadResource(taskUid, ResType.SKY_FILTER, action.path!!) { skyFilterResPath, currentTaskTid ->
        Log.d(component.logTag, "finish do Sky Filter Res $skyFilterResPath")
        if (currentTaskTid != component.getTaskUid(cellView.layerId)) return@loadResource

        // The let block yields Unit, which is non-null, so the elvis branch runs only when the
        // resource path is null.
        skyFilterResPath?.let {
            handleLayerDefaultSkyFilter(
                component,
                component.getTaskUid(cellView.layerId),
                cellView,
                component.config!!.maskColor,
                actions,
                action,
                skyFilterResPath,
                { fg, bg, _, _ ->
                    component.checkAutoActions(cellView, actions, ActionResult(fg != null && bg != null, action))
                }
            )
        } ?: component.checkAutoActions(cellView, actions, ActionResult(false, action))
    }
}

/**
 * Applies a color split resource to the bitmap. When action.maskEnable is 1 the split uses a mask,
 * taken from the decoded stored mask file or, if there is none, from handleSegment with the given
 * maskColor; any other value runs without a mask. A null bitmap reports failure at once.
 */
internal fun handleDefaultSplitColors(
    component: StaticEditComponent,
    bitmap: Bitmap?,
    cellView: IStaticCellView,
    maskColor: Int,
    actions: ArrayList<IAction>,
    action: IAction,
) {
    if (!component.actionTypes.contains(ActionType.SPLITCOLORS)) component.actionTypes.add(ActionType.SPLITCOLORS)
    LogUtil.d(component.logTag, "handleDefaultSplitColors")
    if (bitmap == null) {
        component.checkAutoActions(cellView, actions, ActionResult(false, action))
        return
    }

    // 判断action上是否需要选择蒙版
    if (action.maskEnable == 1) {
        val maskBitmapPath = cellView.maskBitmapPath
        val matteBitmap = if (TextUtils.isEmpty(maskBitmapPath)) {
            null
        } else {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // which leads to segmentation below.
            BitmapFactory.decodeFile(maskBitmapPath)
        }
        if (matteBitmap != null) {
            runSplitColorsWithoutUI(component, cellView, actions, action, bitmap, matteBitmap)
        } else {
            // Segmentation starts from a Main-dispatcher coroutine, and the mask it returns is
            // passed on as is, even when null.
            CoroutineScope(Dispatchers.Main).launch {
                val skySplitTaskUid = component.getTaskUid(cellView.layerId)
                component.handleSegment(
                    skySplitTaskUid,
                    bitmap,
                    cellView,
                    maskColor,
                    KSizeLevel.NONE,
                    { _, maskBitmap, _, _ ->
                        runSplitColorsWithoutUI(component, cellView, actions, action, bitmap, maskBitmap)
                    }
                )
            }
        }
    } else {
        runSplitColorsWithoutUI(component, cellView, actions, action, bitmap, null)
    }
}

/**
 * Loads the SPLITCOLORS resource named by action.path and runs splitColorEdit with the bitmap and
 * the optional mask. Success is reported whenever splitColorEdit completes, whatever its callback
 * arguments; a null resource path reports failure. Stale load callbacks are ignored.
 */
private fun runSplitColorsWithoutUI(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction,
    bitmap: Bitmap,
    tempMaskBitmap: Bitmap?
) {
    val taskUid = component.getTaskUid(cellView.layerId)
    component.loadResource(taskUid, ResType.SPLITCOLORS, action.path!!) { splitColorsResPath, currentTaskTid ->
        if (currentTaskTid != component.getTaskUid(cellView.layerId)) return@loadResource
        if (splitColorsResPath != null) {
            // Read right after the stale check, so it equals currentTaskTid.
            val sptTaskUid = component.getTaskUid(cellView.layerId)
            // 如果蒙版选中状态需要mask参与处理 则需要传入对应的mask
            component.splitColorEdit(
                sptTaskUid,
                cellView,
                action,
                splitColorsResPath,
                bitmap,
                tempMaskBitmap,
                { _, _ ->
                    component.checkAutoActions(cellView, actions, ActionResult(true, action))
                }
            )
        } else {
            component.checkAutoActions(cellView, actions, ActionResult(false, action))
        }
    }
}

/**
 * Decodes the stored mask file on IO and passes it, possibly null, together with a task uid read
 * afterwards, to runVideoSegmentAction, forwarding that call's ActionResult to checkAutoActions.
 */
internal fun handleDefaultVideoSegment(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    if (!component.actionTypes.contains(ActionType.VIDEO_SEGMENT)) component.actionTypes.add(ActionType.VIDEO_SEGMENT)
    CoroutineScope(Dispatchers.Main).launch {
        // Load the bitmap off the main thread
        val deferred = async(Dispatchers.IO) {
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
                component.checkAutoActions(cellView, actions, result)
            }
        )
    }
}

/**
 * Cutout route; the handlers that set the route as a literal use the same value, 1.
 */
private const val CUT_OUT_ROUTE = 1

/**
 * Sky route, the same value runSegmentSky sets as a literal.
 */
private const val SKY_FILTER_ROUTE = 2

/**
 * Cutout segmentation whose level comes from action.smooth; unlike the other segment handlers it
 * adds nothing to actionTypes. A missing bitmap records failure and a stored mask records success.
 * Otherwise a copy is segmented at the chosen level and saved through saveSegmentResult, whose
 * completion goes to a LayerDefaultSegmentCallback that holds finishBlock.
 */
internal fun handleLayerDefaultSegment(
    component: StaticEditComponent,
    taskUid: String?,
    cellView: IStaticCellView,
    maxSize: Int,
    actions: ArrayList<IAction>,
    action: IAction,
    finishBlock: (foreground: Bitmap?, bg: Bitmap?, action: IAction?, uid: String?, cloudResult: CloudResult?) -> Unit
) {
    LogUtil.log("edit_param", "handleDefaultSegment")
    val smooth = action.smooth
    // For example, smooth equal to KSizeLevel.HIGH.id gives HIGH; any value that matches none of
    // the LOW, MIDDLE or HIGH ids gives NONE.
    val level = when (smooth) {
        KSizeLevel.LOW.id -> KSizeLevel.LOW
        KSizeLevel.MIDDLE.id -> KSizeLevel.MIDDLE
        KSizeLevel.HIGH.id -> KSizeLevel.HIGH
        else -> KSizeLevel.NONE
    }
    val context = cellView.getContext()
    val bitmap = cellView.p2Bitmap
    if (bitmap == null) {
        component.clearCellActions(cellView, actions)
        insertOrUpdateAction(component, cellView.layerId, ActionResult(false, action))
        return
    }
    val bitmapCopy = bitmap.copy(
        Bitmap.Config.ARGB_8888,
        true
    )
    if (!TextUtils.isEmpty(cellView.maskBitmapPath)) {
        component.clearCellActions(cellView, actions)
        insertOrUpdateAction(component, cellView.layerId, ActionResult(true, action))
        return
    }
    val segmentComponent = ComponentFactory.getInstance().segmentComponent!!
    val segmentHost = FaceSegmentApiManager.getInstance().getSegmentHost()
    val segmentCount = segmentComponent.countSegments(bitmapCopy, level)
    val segmentConfig =
        SegmentConfig(context, maxSize, maxSize, maxSize, 31.25f, segmentHost, segmentCount)
    // Same effect as setting route = 1 in the other segment handlers.
    segmentConfig.setRoute(CUT_OUT_ROUTE)
    segmentComponent.setListener(segmentConfig)
    segmentComponent.segmentBitmapLeveled(
        context,
        bitmapCopy,
        maxSize,
        level
    ) { foreground, imagePng, fullPng, cloudResult ->
        LogUtil.log(component.logTag, "currentTaskUid:" + component.getTaskUid(cellView.layerId))
        if (taskUid != component.getTaskUid(cellView.layerId)) {
            return@segmentBitmapLeveled
        }
        // All three outputs are needed for the mask edit; if any is missing, the failure goes
        // through insertOrUpdateAction.
        if (foreground == null || imagePng == null || fullPng == null) {
            component.clearCellActions(cellView, actions)
            insertOrUpdateAction(component, cellView.layerId,
                ActionResult(false, action, cloudResult)
            )
        } else {
            // Ref.ObjectRef is Kotlin's mutable holder class; its element field carries the copy
            // into the callback alongside imagePng, the action, the uid and the cloud result.
            val callback = LayerDefaultSegmentCallback(
                finishBlock,
                imagePng,
                Ref.ObjectRef<Bitmap>().apply { element = bitmapCopy },
                action,
                taskUid,
                cloudResult
            )
            // Saves imagePng, fullPng, the copy and the foreground at the chosen level; the
            // callback runs once saving finishes.
            component.saveSegmentResult(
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

/**
 * Sky filter: registers SKY_FILTER, segments a copy with segmentBitmapBasic on route 2, then draws
 * the first returned bitmap over the resource's sky image, fitted to the second bitmap's size, and
 * saves the result with saveSkyFilterResult and a LayerDefaultSkyFilterCallback. When either
 * segmentation bitmap is missing, finishBlock gets two nulls. The callback performs no task uid
 * check and there is no stored-mask shortcut.
 */
internal fun handleLayerDefaultSkyFilter(
    component: StaticEditComponent,
    taskUid: String?,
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
    component.actionTypes.apply {
        if (!contains(ActionType.SKY_FILTER)) {
            add(ActionType.SKY_FILTER)
        }
    }
    val context = cellView.getContext()
    val bitmap = cellView.p2Bitmap
    if (bitmap == null) {
        component.clearCellActions(cellView, actions)
        insertOrUpdateAction(component, cellView.layerId, ActionResult(false, action))
        return
    }
    val bitmapCopy = bitmap.copy(
        Bitmap.Config.ARGB_8888,
        true
    )
    val segmentComponent = ComponentFactory.getInstance().segmentComponent!!
    val segmentHost = FaceSegmentApiManager.getInstance().getSegmentHost()
    // KSizeLevel.NONE.id goes in SegmentConfig's last argument, where the other handlers pass a
    // countSegments result.
    val kLevel = KSizeLevel.NONE.id
    val segmentConfig =
        SegmentConfig(context, maxSize, maxSize, maxSize, 31.25f, segmentHost, kLevel)
    segmentConfig.setRoute(SKY_FILTER_ROUTE)
    segmentComponent.setListener(segmentConfig)
    segmentComponent.segmentBitmapBasic(
        context,
        bitmapCopy,
        maxSize
    ) { hair, cloth, cloudResult ->
        if (hair != null && cloth != null) {
            // The sky image lives under the resource path, e.g. "res/blue" becomes
            // "res/blue/sky.jpg".
            val localPath = "$path/sky.jpg"
            val skyBitmap = BitmapUtils.loadBitmap(context, localPath, true)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // skyBitmap is asserted non-null, so a null from loadBitmap throws here; the fitted
            // bitmap takes the width and height of the second segmentation bitmap.
            val fixSkyBitmap = BitmapLoader.fitBitmap(skyBitmap!!, cloth.width, cloth.height)
            // The canvas draws into the fitted sky bitmap itself, and the draw filter adds
            // anti-aliasing and bitmap filtering to each draw.
            val canvas = Canvas(fixSkyBitmap)
            canvas.setDrawFilter(
                PaintFlagsDrawFilter(
                    0,
                    Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
                )
            )
            // The first segmentation bitmap is drawn unscaled at the top-left corner, on top of
            // the sky.
            canvas.drawBitmap(hair, 0f, 0f, paint)
            if (fixSkyBitmap != null) {
                val callback = LayerDefaultSkyFilterCallback(
                    component,
                    cellView,
                    actions,
                    action,
                    cloudResult
                )
                component.saveSkyFilterResult(
                    cellView,
                    hair,
                    cloth,
                    fixSkyBitmap,
                    path,
                    callback
                )
            } else {
                component.checkAutoActions(cellView, actions, ActionResult(false, action, cloudResult))
            }
        } else {
            // Segmentation output is incomplete here, so the outcome goes only through finishBlock
            // and is recorded by the caller.
            finishBlock(null, null, action, taskUid)
        }
        Log.d(component.logTag, "finish do Sky Filter")
    }
}

/**
 * 处理动作
 */
internal fun handleTencentFaceDriven(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    // Face-driven effect: after registering the action's type, the job below runs on IO, and its
    // output, the layer's source path from paramCenter and a task uid read afterwards go to
    // handleLayerAIGC, whose completion is handled by the face-driven callback object.
    action.toActionType()?.apply {
        if (!component.actionTypes.contains(this)) {
            component.actionTypes.add(this)
        }
    }
    CoroutineScope(Dispatchers.Main).launch {
        // 1.检索bitmap
        val deferred = async(context = Dispatchers.IO) {
            // The job receives the async coroutine scope as its argument, and its return value
            // becomes the input bitmap for the algorithm.
            return@async TencentFaceDrivenJob(component, cellView).invoke(this)
        }
        // 等待获取bitmap
        val x = deferred.await()

        // 2.获取任务uid
        val faceIdentifier = component.getTaskUid(cellView.layerId)
        // The path handed to handleLayerAIGC is the layer's source path from the parameter center.
        val maskPath = component.paramCenter.getParam(cellView.layerId).getSourcePath()

        // 4.执行算法
        component.handleLayerAIGC(
            faceIdentifier,
            x,
            maskPath,
            cellView,
            actions,
            action,
            null,
            TencentFaceDrivenCallback(component, cellView, actions)
        )
    }
}

/**
 * Records a layer's action result and lowers that layer's pending count. An existing result of the
 * same action type is replaced; otherwise the result is appended and the list stored back under
 * layerId. Once no layer in layerIndexMap has a positive count, displayCallback(true) is posted on
 * component.scope.
 */
private fun insertOrUpdateAction(component: StaticEditComponent, layerId: String, result: ActionResult) {
    Log.d(
        component.logTag,
        "processEffect insertOrUpdateAction $layerId 的action还剩${component.layerIndexMap[layerId]}"
    )
    // Without config nothing is stored and no pending count is lowered.
    if (component.config == null) {
        LogUtil.log("edit_param", "processEffect mConfig == null , return")
        return
    }

    // 获取layerId所有的最新处理的action数据
    val layerResults = component.getLayerResults(layerId)
    // 是否找到了layerId中与传入result对应的action，如果找到就更新找到的action
    var find = false
    // Every stored entry with the same type is replaced and each match lowers the count by one, so
    // two stored entries of one type lower it by two.
    if (layerResults.isNotEmpty()) {
        for (i in layerResults.indices) {
            val item = layerResults[i]
            // 匹配其中同类型的effect
            if (item.action.type == result.action.type) {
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
                    // Hitting zero on this layer fires display only if no other layer still has at
                    // least one pending action: {A:0, B:2} waits, while {A:0, B:0} fires.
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
                    Log.d(component.logTag, "processEffect layer:${layerId}的actionCount为null,find=true")
                    // Without a count entry for the layer, displayCallback(false) is invoked
                    // directly rather than through scope.
                    component.displayCallback?.invoke(false)
                }
                find = true
            }
        }
    }
    if (!find) {
        // Appends the new result and stores the list in actionResults under layerId before the
        // count is lowered.
        layerResults.add(result)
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

        // The run finishes unless some layer's count is positive, so negative counts also count as
        // done: {A:0, B:-1} finishes. The condition below amounts to value > 0.
        var finish = true
        component.layerIndexMap.forEach {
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

/**
 * Starts a full automatic run. It puts a new cached thread pool in executor, clears results,
 * counts and the processing map, and keeps recoverCallback. For every model cell it seeds the
 * pending count with the number of actions and runs face detection for actions that need a face.
 * It then calls preUploadImages and doActions.
 */
fun StaticEditComponent.startAutoProcessEffect(recoverCallback: ((Boolean) -> Unit)?) {
    executor = Executors.newCachedThreadPool()
    actionResults.clear()
    layerIndexMap.clear()
    processingMap.clear()
    this.recoverCallback = recoverCallback
    val cells = rootView?.modelCells
    // With no model cells, or auto processing switched off, nothing runs and display is reported
    // complete at once; config is only dereferenced once cells exist.
    if (cells.isNullOrEmpty() || !config!!.isAutoProcess) {
        scope.launch {
            displayCallback?.invoke(true)
        }
        return
    }
    // releaseActionComponents is launched on scope rather than awaited, so it can run after the
    // counts below have been set.
    cells.forEach { cell ->
        scope.launch {
            releaseActionComponents(cell)
        }
        val cellActions = cell.layer.actions
        // A cell with 3 actions gets 3; a null or empty list gets 0.
        val index = if (cellActions.isNullOrEmpty()) 0 else cellActions.size
        layerIndexMap[cell.layerId] = index
        Log.d(logTag, "processEffect ${cell.layerId}放进的任务数量为:${layerIndexMap[cell.layerId].toString()}")
        // Detection runs once per face-needing action, so a cell with two such actions is scanned
        // twice. action.type is asserted non-null, and when the layer has no p2_1 bitmap detection
        // is skipped and hasFace keeps its earlier value.
        cellActions?.forEach { action ->
            if (isFaceRequiredType(action.type!!) || action.needFace == true) {
                val p21Bmp = getLayerP2_1BmpViaId(cell.layerId)
                p21Bmp?.let {
                    FaceDetectEngine.detectFace(config?.context, p21Bmp).also { result ->
                        val faceNumber = result.faceCount
                        val hasFace = faceNumber > 0
                        (cell as StaticModelCellView).setHasFace(hasFace)
                        Log.d(logTag, "faceNumber:$faceNumber")
                    }
                }
            }
        }
    }
    // Actions start only after every cell's count has been seeded, so insertOrUpdateAction always
    // sees a full map.
    preUploadImages()
    doActions()
}

/**
 * Drops the actions still queued for the cell, after one of them failed, and takes them off the
 * layer's pending count so that the run can still finish.
 */
internal fun StaticEditComponent.clearCellActions(cellView: IStaticCellView, actions: ArrayList<IAction>) {
    // For example, a pending count of 3 with 2 actions still queued becomes 1; the failing
    // action's own insertOrUpdateAction then lowers it to 0.
    val count = layerIndexMap[cellView.layerId]
    if (count != null) layerIndexMap[cellView.layerId] = count - actions.size
    actions.clear()
}

// 需要每一个cell的actions一个一个检查，有actions时先执行actions，再检查AutoActions
// 没有actions时直接检查AutoActions
fun StaticEditComponent.checkAutoActions(cellView: IStaticCellView, actions: ArrayList<IAction>, actionResult: ActionResult) {
    // With an empty queue, checkAutoActionsJob runs on the Default dispatcher and the result is
    // recorded only after it finishes, from a scope coroutine, so completion cannot be signalled
    // before that job is done.
    if (actions.isEmpty()) {
        scope.launch {
            val job = async(Dispatchers.Default) {
                checkAutoActionsJob(cellView)
            }
            job.await()
            insertOrUpdateAction(this@checkAutoActions, cellView.layerId, actionResult)
        }
    } else {
        // handleAction is called before this result is recorded, so the next action starts first;
        // the recording itself happens synchronously on the caller's thread.
        handleAction(cellView, actions)
        insertOrUpdateAction(this, cellView.layerId, actionResult)
    }
}

/**
 * Re-runs the actions of one model cell and of its image-type layer views. Actions come from the
 * layer definitions, as success results, when config.isFromMyStory is set, and from stored results
 * otherwise. Only those layers get new counts, and the other layers keep theirs. Each layer gets a
 * new task uid before handleAction, so callbacks from earlier runs are dropped; a missing cell or
 * no actions at all reports display complete.
 */
fun StaticEditComponent.startProcessEffectByLayerId(layerId: String, recoverCallback: ((Boolean) -> Unit)?) {
    val actionsMap = HashMap<String, ArrayList<IAction>>()
    this.recoverCallback = recoverCallback
    Log.d(logTag, "retryProcessEffect")
    val findCellView = rootView?.findModelCell(layerId) ?: kotlin.run {
        scope.launch {
            displayCallback?.invoke(true)
        }
        return
    }
    findCellView.let {
        // Called directly here, whereas startAutoProcessEffect launches it on scope.
        releaseActionComponents(it)
        val cellActions = ArrayList<IAction>()
        // With stored results, the action order follows the order getLayerResults returns.
        val results = if (config != null && config!!.isFromMyStory) {
            it.layer.actions.orEmpty().map { action ->
                ActionResult(true, action, null)
            }
        } else {
            getLayerResults(layerId)
        }
        results.forEach { actionResult ->
            cellActions.add(actionResult.action)
            if (isFaceRequiredType(actionResult.action.type!!) || actionResult.action.needFace == true) {
                val p21Bmp = getLayerP2_1BmpViaId(it.layerId)
                p21Bmp?.let { bmp ->
                    FaceDetectEngine.detectFace(config?.context, bmp).also { result ->
                        val faceNumber = result.faceCount
                        val hasFace = faceNumber > 0
                        (it as StaticModelCellView).setHasFace(hasFace)
                    }
                }
            }
        }
        // The count equals the number of gathered actions, e.g. two stored results give 2.
        layerIndexMap[layerId] = cellActions.size
        if (cellActions.isNotEmpty()) {
            actionsMap[layerId] = cellActions
        }
        it.imgTypeLayerViews.forEach { layerView ->
            val layerActions = ArrayList<IAction>()
            val layerResults = if (config != null && config!!.isFromMyStory) {
                layerView.layer.actions.orEmpty().map { action ->
                    ActionResult(true, action, null)
                }
            } else {
                getLayerResults(layerView.layerId)
            }
            layerResults.forEach { actionResult ->
                layerActions.add(actionResult.action)
                if (isFaceRequiredType(actionResult.action.type!!) || actionResult.action.needFace == true) {
                    val p21Bmp = getLayerP2_1BmpViaId(layerView.layerId)
                    p21Bmp?.let { bmp ->
                        FaceDetectEngine.detectFace(config?.context, bmp).also { result ->
                            val faceNumber = result.faceCount
                            val hasFace = faceNumber > 0
                            (layerView as StaticModelCellView).setHasFace(hasFace)
                        }
                    }
                }
            }
            layerIndexMap[layerView.layerId] = layerActions.size
            if (layerActions.isNotEmpty()) {
                actionsMap[layerView.layerId] = layerActions
            }
        }
        if (actionsMap.size > 0) {
            actionsMap.forEach { (currentLayerId, actions) ->
                generateTaskUid(currentLayerId)
                // getCellViewViaLayerId is asserted non-null, so a layer id without a matching
                // cell throws.
                handleAction(getCellViewViaLayerId(currentLayerId)!!, actions)
            }

        } else {
            scope.launch {
                displayCallback?.invoke(true)
            }
        }

    }
}

/**
 * Builds an Action from an ActionType and named values: stName becomes path, actionType.type
 * becomes type and combinationParams becomes params, while the other arguments are copied under
 * their own names. Omitted arguments default to null, and isLowRatio defaults to false.
 */
fun createAction(
    actionType: ActionType,
    stName: String,
    defaultText: String? = null,
    unSpritedTexts: String? = null,
    endpoint: String? = null,
    hasReused: Boolean? = null,
    result: Boolean? = null,
    profileId: String? = null,
    faceCutImg: String? = null,
    beforeImg: String? = null,
    afterImg: String? = null,
    animEndImg: String? = null,
    uploadedText: String? = null,
    isLowRatio: Boolean = false,
    styleMetaData: String? = null,
    styleLut: String? = null,
    styleLutInner: String? = null,
    styleLoraModel: String? = null,
    loraEnabled: Boolean? = null,
    combinationParams: String? = null
): Action {
    return Action(
        path = stName,
        type = actionType.type,
        params = combinationParams,
        defaultText = defaultText,
        unSpritedTexts = unSpritedTexts,
        endpoint = endpoint,
        hasReused = hasReused,
        result = result,
        profileId = profileId,
        faceCutImg = faceCutImg,
        beforeImg = beforeImg,
        afterImg = afterImg,
        animEndImg = animEndImg,
        uploadedText = uploadedText,
        isLowRatio = isLowRatio,
        styleMetaData = styleMetaData,
        styleLut = styleLut,
        styleLutInner = styleLutInner,
        styleLoraModel = styleLoraModel,
        loraEnabled = loraEnabled,
    )
}
