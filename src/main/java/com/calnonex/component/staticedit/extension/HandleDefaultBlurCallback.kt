/*
 * Callback that forwards an ActionResult to checkAutoActions for the captured cell view and
 * actions, provided the uid still matches the cell's current task.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent


internal class HandleDefaultBlurCallback constructor(
    private val component: StaticEditComponent,
    private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>
) : (String, ActionResult, String?) -> Unit {

    override fun invoke(layerId: String, actionResult: ActionResult, uid: String?) {
        // Ignore results of a task that is no longer the cell's current one
        if (component.getTaskUid(cellView.layerId) != uid) {
            return
        }
        component.checkAutoActions(cellView, actions, actionResult)
    }

}
