/*
 * Fetches the P2_1 bitmap for the cell view's layer, looked up by its layer id.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView

internal fun StaticEditComponent.loadLayerP2Bitmap(cellView: IStaticCellView): Bitmap? {
    return getLayerP2_1BmpViaId(cellView.layerId)
}
