/*
 * Hands the given bitmap, unchanged, to the callback.
 */
package com.lanrovo.inpaint

import android.graphics.Bitmap

fun simpleInpaintResultBlock(block: (Bitmap) -> Unit, originBitmap: Bitmap) {
    block(originBitmap)
}
