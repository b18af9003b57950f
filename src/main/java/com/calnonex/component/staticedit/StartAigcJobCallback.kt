/*
 * Handles a job result by running auto actions for the cell view, but only when the result's task
 * uid matches the layer's current one.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.extension.checkAutoActions

internal class StartAigcJobCallback(
    private val component: StaticEditComponent,
    private val cellView: IStaticCellView
) : (String, ActionResult, String?) -> Unit {
    override fun invoke(layerId: String, actionResult: ActionResult, taskUid: String?) {
        // Results whose uid differs from the layer's stored uid are ignored; a null taskUid passes
        // only if the stored uid is also null.
        if (component.getTaskUid(layerId) != taskUid) return
        component.checkAutoActions(cellView, ArrayList(), actionResult)
    }
}
