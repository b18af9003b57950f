/*
 * Suspending lookup that returns the bitmap getLayerP2_1BmpViaId gives for the cell's layer id,
 * which may be null.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent


internal suspend fun StaticEditComponent.handleAigcJob(cellView: IStaticCellView): Bitmap? {
    return getLayerP2_1BmpViaId(cellView.layerId)
}
