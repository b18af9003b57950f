package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.edit.param.CartoonEditParams
import com.calnonex.component.base.utils.BitmapLoader

interface VideoSegmentInterface : EditComponentBase {

    fun getVideoSegmentEditParam(layerId: String): CartoonEditParams = paramCenter.getEditParam(layerId)

    fun loadBitmapFromPath(context: Context, path: String): Bitmap? = BitmapLoader.loadBitmap(context, path)
}
