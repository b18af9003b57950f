/*
 * Assigns a combined bitmap, which may be null, to a cell, saves its auto-edit parameters on the
 * IO dispatcher, then runs the finish block.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.extension.saveAutoEditParam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.saveCombinationBmpResultTask(
    cellView: IStaticCellView,
    combinationBmp: Bitmap?,
    finishBlock: (() -> Unit)?,
    component: StaticEditComponent
) {
    cellView.p2Bitmap = combinationBmp
    // 保存参数
    async(Dispatchers.IO) {
        component.saveAutoEditParam(cellView.layerId)
    }.await()
    // Runs only after the parameter save has finished, because the async result is awaited.
    finishBlock?.invoke()
}
