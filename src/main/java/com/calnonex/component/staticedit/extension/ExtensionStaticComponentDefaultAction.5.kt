package com.calnonex.component.staticedit.extension

import android.util.Log
import com.lanrovo.facedetect.FaceDetectEngine
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.staticedit.bean.Action
import com.calnonex.component.staticedit.view.StaticModelCellView
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

fun StaticEditComponent.startAutoProcessEffect(recoverCallback: ((Boolean) -> Unit)?) {
    // Every auto run gets a fresh thread pool, and the per-layer results, counters and task flags
    // are cleared, so nothing from an earlier run carries over.
    executorService = Executors.newCachedThreadPool()
    actionResults.clear()
    layerIndexMap.clear()
    taskFlags.clear()
    this.recoverCallback = recoverCallback
    val cells = rootView?.modelCells
    // With no model cells, or auto processing switched off, nothing runs and display is reported
    // complete at once; config2 is only dereferenced once cells exist.
    if (cells.isNullOrEmpty() || !config2!!.isAutoProcess) {
        scope.launch {
            displayCallback?.invoke(true)
        }
        return
    }
    cells.forEach { cell ->
        scope.launch {
            prepareActionCells(cell)
        }
        val cellActions = cell.layer.actions
        // The number of actions queued for the layer, or 0 when it has none, is stored per layer
        // id.
        val index = if (cellActions.isNullOrEmpty()) 0 else cellActions.size
        layerIndexMap[cell.layerId] = index
        Log.d(logTag, "processEffect ${cell.layerId}放进的任务数量为:${layerIndexMap[cell.layerId].toString()}")
        cellActions?.forEach { action ->
            if (isFaceRequiredType(action.type!!) || action.needFace == true) {
                val p21Bmp = getLayerP2_1BmpViaId(cell.layerId)
                p21Bmp?.let {
                    FaceDetectEngine.a(config2?.context, p21Bmp).also { result ->
                        val faceNumber = result.a
                        // A face count above zero marks the cell as having a face.
                        val hasFace = faceNumber > 0
                        (cell as StaticModelCellView).setHasFace(hasFace)
                        Log.d(logTag, "faceNumber:$faceNumber")
                    }
                }
            }
        }
    }
    // Images are pre-uploaded before the actions are dispatched.
    preUploadImages()
    doActions()
}

// 需要每一个cell的actions一个一个检查，有actions时先执行actions，再检查AutoActions
// 没有actions时直接检查AutoActions
fun StaticEditComponent.checkAutoActions(cellView: IStaticCellView, actions: ArrayList<IAction>, actionResult: ActionResult) {
    if (actions.isEmpty()) {
        scope.launch {
            // The auto-action check runs on Dispatchers.Default, and the result is processed only
            // after it has finished.
            val job = async(Dispatchers.Default) {
                checkAutoActionsJob(cellView)
            }
            job.await()
            processResultAction(cellView.layerId, actionResult)
        }
    } else {
        processCellActions(cellView, actions)
        insertOrUpdateAction(cellView.layerId, actionResult)
    }
}

fun StaticEditComponent.startProcessEffectByLayerId(layerId: String, recoverCallback: ((Boolean) -> Unit)?) {
    val actionsMap = HashMap<String, ArrayList<IAction>>()
    this.recoverCallback = recoverCallback
    Log.d(logTag, "retryProcessEffect")
    // An unknown layer id ends the retry and reports display complete.
    val findCellView = rootView?.findModelCell(layerId) ?: kotlin.run {
        scope.launch {
            displayCallback?.invoke(true)
        }
        return
    }
    findCellView.let {
        prepareActionCells(it)
        val cellActions = ArrayList<IAction>()
        // Stories opened from My Story rebuild their results from the layer's declared actions,
        // each marked successful; otherwise the stored results are reused.
        val results = if (config2 != null && config2!!.isFromMyStory) {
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
                    FaceDetectEngine.a(config2?.context, bmp).also { result ->
                        val faceNumber = result.a
                        val hasFace = faceNumber > 0
                        it.setHasFace(hasFace)
                    }
                }
            }
        }
        // The count is recorded even when it is zero, just as in the auto run.
        layerIndexMap[layerId] = cellActions.size
        if (cellActions.isNotEmpty()) {
            actionsMap[layerId] = cellActions
        }
        it.imgTypeLayerViews.forEach { layerView ->
            val layerActions = ArrayList<IAction>()
            val layerResults = if (config2 != null && config2!!.isFromMyStory) {
                layerView.layer.actions.orEmpty().map { action ->
                    ActionResult(true, action, null)
                }
            } else {
                getLayerResults(layerView.layerId)
            }
            layerResults.forEach { actionResult ->
                layerActions.add(actionResult.action)
                if (isFaceRequiredType(actionResult.action.type!!) || actionResult.action.needFace == true) {
                    val p21Bmp = getLayerP2_1BmpViaId(it.layerId)
                    p21Bmp?.let { bmp ->
                        FaceDetectEngine.a(config2?.context, bmp).also { result ->
                            val faceNumber = result.a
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
        // When no layer has any actions, display is reported complete immediately.
        if (actionsMap.size > 0) {
            actionsMap.forEach { (currentLayerId, actions) ->
                generateTaskUid(currentLayerId)
                processCellActions(getCellViewViaLayerId(currentLayerId)!!, actions)
            }

        } else {
            scope.launch {
                displayCallback?.invoke(true)
            }
        }

    }
}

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
    loraEnabled: Boolean? = null
): Action {
    // The arguments are positional and must follow the Action constructor's order; the numeric
    // fields start at zero.
    return Action(
        stName,
        actionType.type,
        0f,
        0,
        0f,
        0f,
        0f,
        0,
        0,
        defaultText,
        unSpritedTexts,
        endpoint,
        hasReused,
        result,
        profileId,
        faceCutImg,
        beforeImg,
        afterImg,
        animEndImg,
        uploadedText,
        isLowRatio,
        styleMetaData,
        styleLut,
        styleLutInner,
        styleLoraModel,
        loraEnabled
    )
}
