/*
 * Callback that passes an ActionResult on to checkAutoActions, together with the cell view and
 * action list captured at construction, but only when the given uid is still the layer's current
 * task.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent


internal class HandleAigcCallback constructor(
    private val component: StaticEditComponent,
    private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>
) : (String, ActionResult, String?) -> Unit {

    override fun invoke(layerId: String, actionResult: ActionResult, uid: String?) {
        // Ignore results of a task that is no longer the layer's current one
        if (component.getTaskUid(layerId) != uid) {
            return
        }
        component.checkAutoActions(cellView, actions, actionResult)
    }

}
