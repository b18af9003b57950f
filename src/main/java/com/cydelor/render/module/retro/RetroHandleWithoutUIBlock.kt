/*
 * Stores a bitmap and a callback; calling the object passes that bitmap on.
 */
package com.cydelor.render.module.retro

import android.graphics.Bitmap

class RetroHandleWithoutUIBlock(val finishBlock: (bmp: Bitmap) -> Unit, val bmp: Bitmap){
    operator fun invoke() {
        finishBlock?.invoke(bmp)
    }
}
