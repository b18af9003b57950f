/*
 * When invoked, sends a success result built from the stored action and cloud result to the
 * component's automatic-action check, along with the cell view and action list.
 */
package com.calnonex.component.staticedit.extension

import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent

internal class LayerDefaultSkyFilterCallback(
    private val component: StaticEditComponent, private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>,
    private val action: IAction,
    private val result: CloudResult?
) : () -> Unit {
    override fun invoke() {
        component.checkAutoActions(
            cellView,
            actions,
            ActionResult(true, action, result)
        )
    }
}
