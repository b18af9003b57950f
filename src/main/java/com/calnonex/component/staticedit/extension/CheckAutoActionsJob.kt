/*
 * Hands the cell view's layer id to saveAutoEditParam; the cell view itself is used for nothing
 * else.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent


internal suspend fun StaticEditComponent.checkAutoActionsJob(cellView: IStaticCellView) {
    saveAutoEditParam(cellView.layerId)

}
