/*
 * Writes a layer's p2_1 bitmap as a timestamped PNG under prePath and stores that path in the edit
 * param's p21Path. It then recycles the bitmap, so callers must not use newBmp after this returns.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.staticedit.param.LayerEditParam

internal fun saveP21Thumbnail(
    layerId: String,
    component: StaticEditComponent,
    prePath: String,
    newBmp: Bitmap,
    editParam: LayerEditParam,
) {
    LogUtil.i("edit_param", "save $layerId valid_p2_1 isFromMyStory?=${component.config?.isFromMyStory()}")
    // The millisecond timestamp gives each save its own file name rather than overwriting an
    // earlier one.
    val thumb_valid_p2_1 = prePath + "thumb_valid_p2_1_${System.currentTimeMillis()}.png"
    component.saveBitmap(newBmp, thumb_valid_p2_1)
    editParam.p21Path = thumb_valid_p2_1
    LogUtil.i("edit_param", "save p2_1Job：$thumb_valid_p2_1")
    BitmapUtils.recycle(newBmp)
}
