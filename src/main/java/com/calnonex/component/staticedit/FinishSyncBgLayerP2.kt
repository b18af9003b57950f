/*
 * Records the synced background-layer image path into a layer's edit parameters and stores them,
 * then frees the background bitmap once the last cell view is reached.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.param.LayerEditParam
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.utils.BitmapUtils
import kotlin.jvm.internal.Ref

internal fun finishSyncBgLayerP2(
    editParam: LayerEditParam,
    p2_1Path: Ref.ObjectRef<String>,
    component: StaticEditComponent,
    layerId: String,
    index: Int,
    imgViewList: List<IStaticCellView>,
    newBg: Bitmap?
) {
    // Source and target paths both take the same value from the shared reference.
    editParam.setP2_1Path(p2_1Path.element)
    editParam.setP2_1TargetPath(p2_1Path.element)
    component.paramCenter.setEditParam(layerId, editParam)
    // Recycling waits for the last index; with three cell views, only index 2 releases newBg.
    if (index == imgViewList.size - 1) {
        BitmapUtils.recycleBitmap(newBg)
    }
}
