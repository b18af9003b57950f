/*
 * Pulls the current result bitmap from the component's render view engine on each call and gives
 * it to the callback.
 */
package com.cydelor.render.module.sketch

import android.graphics.Bitmap

// 正式导出
class SketchHandleWithoutUIBlock(
    val component: SketchComponentBase,
    val finishBlock: (Bitmap) -> Unit
) {
    operator fun invoke() {
        val tmpView = component.renderView!!
        // The bitmap is read at call time, not when the block is built, unlike the neon and retro
        // blocks.
        val result = tmpView.getEngine().getResultBitmap()
        finishBlock.invoke(result)
    }
}
