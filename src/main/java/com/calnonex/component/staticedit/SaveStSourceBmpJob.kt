/*
 * Writes the unmasked source bitmap to the path held in a reference; a null bitmap throws.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import kotlin.jvm.internal.Ref

internal fun STEditInterface.saveStSourceBmpJob(stSourceBmp: Bitmap?, combinationSourcePath: Ref.ObjectRef<String?>): String? {
    return saveBitmap(stSourceBmp!!, combinationSourcePath.element)
}
