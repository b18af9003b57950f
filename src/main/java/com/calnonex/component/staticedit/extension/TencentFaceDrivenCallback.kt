/*
 * Checks that an incoming face-driven result still belongs to the layer's current task, then
 * passes it unchanged to the component's automatic-action check with the stored cell view and
 * actions.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent

/**
 * 人脸驱动
 */
internal class TencentFaceDrivenCallback(
    private val component: StaticEditComponent, private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>
) : (String, ActionResult, String?) -> Unit {
    override fun invoke(layerId: String, actionResult: ActionResult, taskUid: String?) {
        // A result whose uid no longer equals the layer's current uid is ignored; null against
        // null counts as a match.
        if (component.getTaskUid(layerId) != taskUid) return
        component.checkAutoActions(cellView, actions, actionResult)
    }
}
