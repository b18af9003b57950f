package com.calnonex.component.base

import android.graphics.Bitmap
import android.view.ViewGroup

/**
 * What a render component needs from its host: the one-pixel view it renders in, whether
 * resources must be decrypted, and the source bitmap.
 */
interface FilterCallback {
    var onePixelView: ViewGroup?
    val needDecrypt: Boolean
    var sourceBitmap: Bitmap?
}
