package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.bean.StResultParam

/**
 * Runs applySTResult on the calling thread, then calls finishBlock only when it is non-null.
 */
private fun STEditInterface.applyStResultAsync(
    layerId: String,
    stBmp: Bitmap,
    stName: IAction,
    stP2_1Path: String?,
    actionType: ActionType,
    stResultParam: StResultParam,
    finishBlock: (() -> Unit)?,
) {
    applySTResult(layerId, stBmp, stName, stP2_1Path ?: "", actionType, stResultParam)
    finishBlock?.invoke()
}
