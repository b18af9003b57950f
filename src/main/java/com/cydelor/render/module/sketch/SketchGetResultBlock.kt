/*
 * When invoked, fetches the result bitmap from the component's render view engine and passes it to
 * the callback.
 */
package com.cydelor.render.module.sketch

import android.graphics.Bitmap

// 导出图片
class SketchGetResultBlock(val component: SketchComponentBase, val finishBlock: (Bitmap) -> Unit) {
    operator fun invoke() {
        // Throws if the render view is still null.
        val tmpView = component.renderView!!
        val result = tmpView.getEngine().getResultBitmap()
        finishBlock.invoke(result)
    }
}
