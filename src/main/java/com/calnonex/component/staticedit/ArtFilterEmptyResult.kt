/*
 * Reports a failed art filter step by passing the cell view's layer id, an unsuccessful
 * ActionResult for the action and the caller's task id to the finish callback.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction

internal fun reportArtFilterEmpty(
    finishBlock: (String, ActionResult, String?) -> Unit,
    cellView: IStaticCellView,
    action: IAction,
    taskUid: String?
) {
    finishBlock(cellView.layerId, ActionResult(false, action), taskUid)
}
