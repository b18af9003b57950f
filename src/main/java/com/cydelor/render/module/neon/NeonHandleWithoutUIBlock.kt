/*
 * Keeps a bitmap fixed at construction and hands it to the callback when invoked.
 */
package com.cydelor.render.module.neon

import android.graphics.Bitmap

class NeonHandleWithoutUIBlock(val finishBlock: (bmp: Bitmap) -> Unit, val bmp: Bitmap) {
    operator fun invoke() {
        finishBlock.invoke(bmp)
    }
}
