/*
 * Saves a new background bitmap for a layer on a background dispatcher. It then records the
 * resulting path, and on the last cell view it frees the bitmap.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.param.LayerEditParam
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.runSyncBgLayerP2(
    editParam: LayerEditParam,
    p2_1Path: Ref.ObjectRef<String>,
    component: StaticEditComponent,
    layerId: String,
    index: Int,
    imgViewList: List<IStaticCellView>,
    newBg: Bitmap?,
    view: IStaticCellView
) {
    // The save is awaited, so finishSyncBgLayerP2 runs only after the file and engine bitmaps are
    // written; otherwise newBg could be recycled while still being saved.
    async(Dispatchers.Default) {
        component.syncBgLayerBitmap(newBg, p2_1Path, view)
    }.await()
    finishSyncBgLayerP2(editParam, p2_1Path, component, layerId, index, imgViewList, newBg)
}
