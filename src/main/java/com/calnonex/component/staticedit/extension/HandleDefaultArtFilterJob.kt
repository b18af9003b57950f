/*
 * Same lookup as the other P2_1 jobs: the cell's layer id goes to getLayerP2_1BmpViaId and its
 * nullable bitmap is returned.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent


internal suspend fun StaticEditComponent.handleDefaultArtFilterJob(cellView: IStaticCellView): Bitmap? {
    return getLayerP2_1BmpViaId(cellView.layerId)
}
