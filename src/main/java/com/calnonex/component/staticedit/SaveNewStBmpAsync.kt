/*
 * Writes a finished ST bitmap to the given path on the calling thread, then records that path as
 * the layer's last ST result in its edit parameters, then runs finishBlock on the main thread.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.staticedit.param.LayerEditParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun STEditInterface.saveNewSTBmpAsync(
    stResultPath: String,
    stBmp: Bitmap,
    editParam: LayerEditParam,
    sourceBmp: Bitmap,
    finishBlock: () -> Unit,
) {
    saveBitmap(stBmp, stResultPath)
    editParam.stResultPath = stResultPath
    LogUtil.d("edit_param", "current $sourceBmp`s last stResultPath:$stResultPath")
    withContext(Dispatchers.Main) {
        finishBlock.invoke()
    }
}
