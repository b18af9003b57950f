package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.extension.saveAutoEditParam
import com.calnonex.component.staticedit.extension.toActionType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class SaveSTResultCallback(private val iAction: IAction,
                               private val finishBlock: (() -> Unit)?, private val component: StaticEditComponent, private val layerId: String) : () -> Unit {
    override fun invoke() {
        val type = iAction!!.toActionType()
        // Style transform results finish at once and skip saving auto-edit params.
        if (type == ActionType.STYLE_TRANSFORM) {
            finishBlock?.invoke()
        } else {
            val cellView = component!!.getCellViewViaLayerId(layerId)
            if (cellView != null) {
                // Params are saved on IO. finishBlock waits for that save, then runs in the
                // component scope.
                component!!.getScope().launch {
                    async(Dispatchers.IO) {
                        component.saveAutoEditParam(cellView.layerId)
                    }.await()
                    finishBlock?.invoke()
                }
            } else {
                // A missing cell view still calls finishBlock, so callers are never left waiting.
                finishBlock?.invoke()
            }
        }
    }
}
