/*
 * Writes a new background bitmap to its path and passes a copy to the engine save, along with a
 * copy of the view's stroke bitmap.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlin.jvm.internal.Ref

internal fun StaticEditComponent.syncBgLayerBitmap(
    newBg: Bitmap?,
    p2_1Path: Ref.ObjectRef<String>,
    view: IStaticCellView
) {
    if (newBg == null || newBg.isRecycled) return
    saveBitmap(newBg, p2_1Path.element)
    // The bitmap is checked again after saveBitmap, before it is copied.
    if (newBg.isRecycled) return
    val backupEnginebitmap = view.strokeBitmap?.copy(Bitmap.Config.ARGB_8888, true)
    val originEnginebitmap = newBg.copy(Bitmap.Config.ARGB_8888, true)
    saveEngineBitmap(originEnginebitmap, view, backupEnginebitmap)
    // Only the stroke backup copy is released here; the origin copy goes on to saveEngineBitmap.
    backupEnginebitmap?.recycle()
}
