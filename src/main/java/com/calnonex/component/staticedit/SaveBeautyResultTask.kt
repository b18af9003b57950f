/*
 * Stores a beauty-processed bitmap as a cell's p2Bitmap on the main thread, then caches it and
 * runs the optional finish block.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveBeautyResultTask(
    cellView: StaticModelCellView,
    beautyBmp: Bitmap,
    component: StaticEditComponent,
    finishBlock: (() -> Unit)?
) {
    withContext(Dispatchers.Main) {
        // Blend cells take the bitmap as is; other cells get it through filterFloatBitmap and also
        // sync the background layer.
        if (cellView.isBlend()) {
            cellView.p2Bitmap = beautyBmp
        } else {
            cellView.p2Bitmap = component.filterFloatBitmap(cellView, beautyBmp)
            component.syncBgLayerP2(cellView, beautyBmp, true)
        }
    }
    withContext(Dispatchers.Main) {
        BitmapUtils.cacheBitmap(beautyBmp)
        finishBlock?.invoke()
    }
}
