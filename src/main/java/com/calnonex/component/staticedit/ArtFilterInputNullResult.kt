/*
 * Reports an art filter step that failed because its input bitmap was null. The finish callback
 * gets the layer id, a failed ActionResult wrapping a CloudResult with no bitmap and the
 * INPUT_BITMAP_IS_NULL error code, and the task id.
 */
package com.calnonex.component.staticedit

import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction

internal fun reportArtFilterInputNull(
    finishBlock: (String, ActionResult, String?) -> Unit,
    cellView: IStaticCellView,
    action: IAction,
    taskUid: String?
) {
    finishBlock(
        cellView.layerId,
        ActionResult(
            false,
            action,
            CloudResult(null, false, CloudErrorCode.INPUT_BITMAP_IS_NULL)
        ), taskUid
    )
}
