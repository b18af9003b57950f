/*
 * Writes a mask bitmap to the path held in a reference; a null bitmap throws.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import kotlin.jvm.internal.Ref

internal fun STEditInterface.saveStMaskBmpJob(stMaskBmp: Bitmap?, combinationMaskPath: Ref.ObjectRef<String?>): String? {
    return saveBitmap(stMaskBmp!!, combinationMaskPath.element)
}
