package com.calnonex.component.staticedit.extension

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
import com.calnonex.component.staticedit.BitmapLoader
import com.calnonex.component.staticedit.StaticEditComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

private fun handleDefaultEngineHairEffect(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    // Adds the action type only if absent, so actionTypes holds each type at most once however
    // often this runs.
    toActionType(action)?.apply {
        if (!component.actionTypes.contains(this)) {
            component.actionTypes.add(this)
        }
    }
    // The layer bitmap is read on the IO dispatcher and awaited here, so the main thread is
    // suspended rather than blocked.
    CoroutineScope(Dispatchers.Main).launch {
        // Fetch the layer bitmap off the main thread before running hair detection
        val job = async(Dispatchers.IO) {
            component.getLayerP2_1BmpViaId(cellView.layerId)
        }
        val image = job.await()
        val context = component.getContext()
        if (image != null && context != null) {
            val result = detectHair(context, image)
            // A null detection result leaves any earlier rtResultHair in place.
            if (result != null) {
                cellView.staticElement.rtResultHair = result
            }
            // Reported as success whenever bitmap and context exist, even if detectHair returned
            // null.
            checkAutoActions(component, cellView, actions, ActionResult(true, action, null))
        } else checkAutoActions(component, cellView, actions, ActionResult(false, action, null))
    }
}

private fun handleDefaultEnginePoseEffect(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    toActionType(action)?.apply {
        if (!component.actionTypes.contains(this)) {
            component.actionTypes.add(this)
        }
    }
    // No processing happens for pose; the action is registered and reported as successful so the
    // auto-action chain continues.
    CoroutineScope(Dispatchers.Main).launch { checkAutoActions(component, cellView, actions, ActionResult(true, action, null)) }
}

private fun handleDefaultFilter(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    if (!component.actionTypes.contains(ActionType.FILTER)) {
        component.actionTypes.add(ActionType.FILTER)
    }
    val bmp = component.getLayerP2_1BmpViaId(cellView.layerId)
    // Without a layer bitmap the filter cannot run, so the action is reported as failed.
    if (bmp == null) {
        checkAutoActions(component, cellView, actions, ActionResult(false, action))
        return
    }
    // The uid is captured before the load; the callback drops its result when the layer's current
    // uid no longer matches, so a newer task is not overwritten.
    val uid = component.getTaskUid(cellView.layerId)
    loadResource(component, uid, ResType.FILTER, action.path!!) { it, t ->
        if (t != component.getTaskUid(cellView.layerId)) return@loadResource
        if (it != null) {
            // A leading slash is removed so the path is relative to assets, e.g. "/filter/a"
            // becomes "filter/a".
            val pathInAssets = if (it.startsWith("/")) {
                it.removePrefix("/")
            } else {
                it
            }
            // The filter is applied at a fixed strength of 0.75.
            component.filterEdit2(
                component.getTaskUid(cellView.layerId),
                cellView.layerId, true,
                pathInAssets,
                bmp,
                0.75f
            ) {
                checkAutoActions(component, cellView, actions, ActionResult(true, action))
            }
        } else {
            checkAutoActions(component, cellView, actions, ActionResult(false, action))
        }
    }
}

private fun handleDefaultMultiExp(
    component: StaticEditComponent,
    bodyBitmap: Bitmap?,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    if (!component.actionTypes.contains(ActionType.MULTIEXP)) {
        component.actionTypes.add(ActionType.MULTIEXP)
    }
    LogUtil.debug(component.TAG, "handleDefaultMultiExp")
    //本地元属于不可变,从而修改他
    val bitmapForMultiExp = bodyBitmap?.copy(Bitmap.Config.ARGB_8888, true)
    // A null body bitmap gives a null copy, which ends the action as failed.
    if (bitmapForMultiExp == null) {
        checkAutoActions(component, cellView, actions, ActionResult(false, action))
        return
    }
    val psBitmapPath = cellView.maskBitmapPath
    // An empty mask path skips loading and leaves psBitmapLocal null.
    val psBitmapLocal = if (!TextUtils.isEmpty(psBitmapPath)) BitmapLoader.loadBitmap(
        cellView.context,
        psBitmapPath
    ) else null
    // Without a stored mask, one is produced by segmentation using the maskColor from config2.
    if (psBitmapLocal == null && component.config2 != null) {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.debug("edit_param", "start handle MultiExpo")
            component.segmentEdit(
                component.getTaskUid(cellView.layerId)!!,
                bodyBitmap,
                cellView,
                component.config2!!.maskColor,
                KSizeLevel.NONE
            ) { maskBitmap ->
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
                    checkAutoActions(component, cellView, actions, ActionResult(false, action))
                }
            }
        }
    } else if (psBitmapLocal != null) {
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

private fun handleDefaultMultiexpWithoutUI(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction,
    bodyOutBitmap: Bitmap?,
    psBitmapLocal: Bitmap?
) {
    LogUtil.debug("edit_param", "start handle getResource")
    // As with the filter, results that come back under an outdated task uid are ignored.
    loadResource(
        component,
        component.getTaskUid(cellView.layerId),
        ResType.MULTIEXP,
        action.path!!
    ) { it, t ->
        if (t != component.getTaskUid(cellView.layerId)) return@loadResource
        LogUtil.debug("edit_param", "start handle MultiexpWithoutUI")
        if (it != null) {
            component.multiExpEdit(
                component.getTaskUid(cellView.layerId),
                cellView,
                actions,
                action,
                bodyOutBitmap,
                psBitmapLocal,
                it
            ) { _, actionResult, _ ->
                checkAutoActions(component, cellView, actions, actionResult)
            }
        } else {
            // A missing resource is reported as failure from component.scope.
            component.scope.launch {
                checkAutoActions(component, cellView, actions, ActionResult(false, action))
            }
        }
    }
}

private fun handleDefaultOutline(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    if (!component.actionTypes.contains(ActionType.OUTLINE)) {
        component.actionTypes.add(ActionType.OUTLINE)
    }
    component.outlineEdit(
        component.getTaskUid(cellView.layerId),
        cellView,
        actions,
        action,
        check = fun(
            _: String,
            result: ActionResult,
            t: String?
        ) {
            // Results for a task the layer has since replaced are dropped.
            if (t != component.getTaskUid(cellView.layerId)) return
            checkAutoActions(component, cellView, actions, result)
        })
}

private fun handleDefaultROISegment(
    component: StaticEditComponent,
    cellView: IStaticCellView,
    actions: ArrayList<IAction>,
    action: IAction
) {
    // Any callback that matches the current task uid is passed on as success, with the CloudResult
    // attached.
    val checkResult = fun(_: IAction, t: String?, result: CloudResult?) {
        if (t != component.getTaskUid(cellView.layerId)) return
        checkAutoActions(
            component,
            cellView,
            actions,
            ActionResult(true, action, result)
        )
    }
    handleDefaultRoiSegment(
        component,
        component.getTaskUid(cellView.layerId),
        cellView,
        component.config2!!.maskColor,
        actions,
        action,
        checkResult
    )
}
