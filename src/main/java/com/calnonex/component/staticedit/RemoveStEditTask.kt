/*
 * Reloads a cell view's bitmap from its local target image path on the IO dispatcher, caches it,
 * then calls keepBmpEdit for the given layer and for the image layers of the cell view found by
 * that id.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.removeStEditTask(
    currentModelCellView: StaticModelCellView,
    component: StaticEditComponent,
    layerId: String
) {
    // The load is awaited at once, so the steps below run on the caller's dispatcher; a null
    // component context throws here.
    val loadTemplateInitPBmp = async(Dispatchers.IO) {
        BitmapLoader.loadBitmap(
            component.context!!,
            currentModelCellView.staticElement.localImageTargetPath
        )
    }.await()
    currentModelCellView.p2Bitmap = loadTemplateInitPBmp

    BitmapUtils.cacheBitmap(loadTemplateInitPBmp)
    component.keepBmpEdit(layerId)
    val cellView = component.getCellViewViaLayerId(layerId)
    cellView?.imgTypeLayerViews?.forEach { layerView ->
        if (layerView.layerId != cellView.layerId) {
            component.keepBmpEdit(layerView.layerId)
        }
    }
}
