/*
 * Last stage of the bokeh flow: when the uid still names the cell's current task, it reports a
 * successful ActionResult for the stored action to checkAutoActions, carrying the CloudResult
 * handed over by HandleDefaultBokehCallback.
 */
package com.calnonex.component.staticedit.extension

import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent


internal class HandleDefaultBokehResultCallback constructor(
    private val component: StaticEditComponent,
    private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>,
    private val action: IAction,
    private val codeBitmap: CloudResult?
) : (String?) -> Unit {

    override fun invoke(uid: String?) {
        // Ignore results of a task that is no longer the cell's current one
        if (uid != component.getTaskUid(cellView.layerId)) {
            return
        }
        // Success is hard-coded to true; the null-bitmap failure is reported by
        // HandleDefaultBokehCallback instead.
        component.checkAutoActions(
            cellView, actions,
            ActionResult(true, action, codeBitmap)
        )
    }

}
