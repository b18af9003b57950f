package com.calnonex.component.staticedit.bean

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ILayerModel

/** An editable media layer as the screens list it: its picture paths and a thumbnail. */
class LayerModel(private val layerId: String) : ILayerModel {
    var layerSrcPath: String? = null
    var layerPath: String? = null
    var thumbBitmap: Bitmap? = null

    override fun getLayerId(): String = layerId

    override fun getImagePath(): String? = layerSrcPath
}
