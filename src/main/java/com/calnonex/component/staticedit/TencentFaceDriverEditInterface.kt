/*
 * Sends a layer's P2_1 bitmap and source path through the AIGC task flow of handleLayerAIGC. The
 * result is passed on with the flow's uid, or with the caller's task uid when the flow gives none.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction

interface TencentFaceDriverEditInterface : AIGCEditInterface {

    /** Runs the face-driven action on the layer's P2_1 bitmap through the AIGC task flow. */
    fun tencentFaceEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        action: IAction,
        onResult: (String, ActionResult, String?) -> Unit
    ) {
        // The bitmap comes from the shared static edit component, which must exist here, because
        // the !! throws when it is null.
        val bitmap = ComponentFactory.instance.staticEditComponent!!.getLayerP2_1BmpViaId(cellView.layerId)
        val inputPath = paramCenter.getParam(cellView.layerId).getSourcePath()
        handleLayerAIGC(taskUid, bitmap, inputPath, cellView, arrayListOf(), action, null) { layerId, result, uid ->
            onResult(layerId, result, uid ?: taskUid)
        }
    }
}
