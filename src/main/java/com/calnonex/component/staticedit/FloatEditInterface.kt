package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface FloatEditInterface : EditComponentBase {

    /** The body cut out of srcMap by maskMap becomes the cell's front (floating) image. */
    fun floatEdit(cellView: IStaticCellView, srcMap: Bitmap, maskMap: Bitmap) {
        val front = BitmapUtils.getDstInBitmap(srcMap.copy(Bitmap.Config.ARGB_8888, true), maskMap)
        CoroutineScope(Dispatchers.IO).launch {
            val path = saveBitmap(front, cellView.rootPath + "float_${cellView.layerId}_${System.currentTimeMillis()}.png")
            withContext(Dispatchers.Main) {
                cellView.frontBitmap = front
                cellView.frontBitmapPath = path
                cellView.displayFloatRes()
            }
        }
    }
}
