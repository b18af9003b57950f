/*
 * Invoking the object delivers the bitmap captured at construction to the callback.
 */
package com.cydelor.render.module.retro

import android.graphics.Bitmap

class RetroGetResultBlock(val finishBlock: (bmp: Bitmap) -> Unit, val bmp: Bitmap){
    operator fun invoke() {
        finishBlock?.invoke(bmp)
    }
}
