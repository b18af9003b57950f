/*
 * Like the other P2_1 jobs, it passes the cell's layer id to getLayerP2_1BmpViaId and returns its
 * nullable bitmap.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent


internal suspend fun StaticEditComponent.handleDefaultEngineFaceEffectJob(cellView: IStaticCellView): Bitmap? {
    return getLayerP2_1BmpViaId(cellView.layerId)
}
