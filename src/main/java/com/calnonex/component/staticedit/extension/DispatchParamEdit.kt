package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.staticedit.StaticEditComponent

/**
 * One step of a layer's edit chain: runs [next] with the layer's stored params; each edit
 * dispatches the action after it when done. With no action left the layer's edit is finished.
 * Actions with no param edit here are passed over to the one that follows them.
 */
private fun runParamEdit(component: StaticEditComponent, layerId: String, next: ActionType?, io: Boolean) {
    var type = next
    while (type != null) {
        val param = component.paramCenter.getEditParam(layerId)
        when (type) {
            ActionType.BG -> return component.bgEdit(layerId, param.getBgPath(), io)
            ActionType.VIDEO_SEGMENT -> return component.videoSegmentEdit(layerId, io)
            ActionType.STYLE_TRANSFORM -> return component.stEdit(layerId, param, io)
            else -> type = component.paramCenter.getNextAction(layerId, type)
        }
    }
    if (io) finishTakeEffect(component, layerId) else finishTakeEffectNoIO(component, layerId)
}

/** True for the actions the param edit chain above has no step for. */
fun ActionType.isNotParamAction(): Boolean =
    this != ActionType.BG && this != ActionType.VIDEO_SEGMENT && this != ActionType.STYLE_TRANSFORM

fun StaticEditComponent.dispatchParamEdit(layerId: String, next: ActionType?) =
    runParamEdit(this, layerId, next, true)

fun StaticEditComponent.dispatchParamEditNoIO(layerId: String, next: ActionType?) =
    runParamEdit(this, layerId, next, false)

fun dispatchParamEdit(component: StaticEditComponent, layerId: String, next: ActionType?, notParamAction: Boolean) =
    runParamEdit(component, layerId, next, true)

fun dispatchParamEditNoIO(component: StaticEditComponent, layerId: String, next: ActionType?, notParamAction: Boolean) =
    runParamEdit(component, layerId, next, false)

fun dispatchEditResult(component: StaticEditComponent, layerId: String, next: ActionType?) =
    runParamEdit(component, layerId, next, true)

fun dispatchEditResultNoIO(component: StaticEditComponent, layerId: String, next: ActionType?) =
    runParamEdit(component, layerId, next, false)
