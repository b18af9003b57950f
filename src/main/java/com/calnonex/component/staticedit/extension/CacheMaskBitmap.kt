package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.staticedit.StaticEditComponent

internal fun cacheMaskBitmap(component: StaticEditComponent, maskBmp: Bitmap) {
    // getThumbMaskPath encodes only when no file exists at the MD5-keyed path, so an existing
    // cached mask is not rewritten.
    component.getThumbMaskPath(maskBmp)
}
