package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.staticedit.StaticEditComponent
import java.io.File

internal fun cacheMaskBitmap(component: StaticEditComponent, maskBmp: Bitmap) {
    val maskPath = component.cacheBitmap(maskBmp)
    val file = File(maskPath)
    // Encode only when no file exists at that path, so an existing cached mask is not rewritten.
    if (!file.exists()) {
        component.saveBitmap(maskBmp, maskPath)
    }
}
