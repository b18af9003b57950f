package com.calnonex.component.base.component.static_edit

/** Tells a screen that an edit of a layer's parameters finished or failed. */
interface IParamEditCallback {
    fun onParamEditFinish(layerId: String, actionType: ActionType)
    fun onParamEditError(layerId: String, error: StaticEditError)
}
