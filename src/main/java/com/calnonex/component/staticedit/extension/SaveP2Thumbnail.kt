/*
 * Builds a timestamped PNG path under prePath for a layer's p2 bitmap. It saves the bitmap there
 * when it is non-null and records the path on the edit param in every case.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.staticedit.param.LayerEditParam

internal fun saveP2Thumbnail(
    layerId: String,
    component: StaticEditComponent,
    prePath: String,
    p2: Bitmap?,
    editParam: LayerEditParam,
) {
    LogUtil.i("edit_param", "save $layerId valid_p2 isFromMyStory?=${component.config?.isFromMyStory()}")
    val thumb_valid_p2 = prePath + "thumb_valid_p2_${System.currentTimeMillis()}.png"
    p2?.let {
        component.saveBitmap(it, thumb_valid_p2)
    }
    // With a null p2, the recorded path names a file this call did not write.
    editParam.setP2Path(thumb_valid_p2)
}
