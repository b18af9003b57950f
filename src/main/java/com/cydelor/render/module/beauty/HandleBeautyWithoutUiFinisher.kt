/*
 * Passes the result bitmap to finishBlock first, then destroys the component that produced it.
 */
package com.cydelor.render.module.beauty

import android.graphics.Bitmap

/**
* 非UI页面美颜处理完成：回调结果图片并释放组件
*/
internal
class HandleBeautyWithoutUiFinisher(private val finishBlock: (Bitmap) -> Unit, private val bmp: Bitmap, private val component: BeautyComponent) {
    fun run() {
        finishBlock(bmp)
        component.onDestroy()
    }
}
