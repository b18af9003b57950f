/*
 * Renders one frame on the render view's engine, reads the result bitmap right away, then passes
 * it to finishBlock inside scope.launch.
 */
package com.cydelor.render.module.dispersion

import android.graphics.Bitmap
import kotlinx.coroutines.launch

internal fun DispersionComponent.getResult(finishBlock: (Bitmap) -> Unit) {
    editRenderView?.apply {
        requestRender()
        getEngine().renderFrame()
        val bmp = getEngine().getResultBitmap()
        scope.launch {
            finishBlock(bmp)
        }
    }
}
