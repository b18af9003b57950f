package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent


/**
 * Uses loadLayerSourceBitmap with the cell's context instead of the P2_1 bitmap.
 */
internal suspend fun StaticEditComponent.handleDefaultBlurEditParamJob(cellView: IStaticCellView): Bitmap? {
    return loadLayerSourceBitmap(cellView.getContext(), cellView.layerId)
}
