/*
 * Holds a bitmap and a callback; invoking the object passes that bitmap on.
 */
package com.cydelor.render.module.neon

import android.graphics.Bitmap

class NeonGetResultBlock(val finishBlock: (Bitmap) -> Unit, val bmp: Bitmap) {
    operator fun invoke() {
        finishBlock.invoke(bmp)
    }
}
