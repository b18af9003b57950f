package com.calnonex.component.base.component.stroke

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.BaseComponent
import com.calnonex.component.base.component.edit.param.StrokeEditParam

/**
 * Results come back through callbacks, not return values; the Bitmap handed over may be null, so
 * callers must check it.
 */
interface StrokeComponent : BaseComponent {
    /**
     * 创建描边
     * @param maskBitmap 抠出图
     * @param context Context
     * @param strokeResPath 描边资源
     * @param strokeInnerLine 描边内部路径
     * @param callback ((Bitmap?) -> Unit)?
     */
    fun createStrokeBitmap(
        maskBitmap: Bitmap,
        context: Context,
        strokeResPath: String,
        strokeInnerLine: String?,
        callback: ((Bitmap?) -> Unit)?
    )

    /**
     * 描边edit参数
     * @param strokeEditParam StrokeEditParam
     */
    fun applyEditParam(strokeEditParam: StrokeEditParam, callback: (Bitmap?) -> Unit)

}
