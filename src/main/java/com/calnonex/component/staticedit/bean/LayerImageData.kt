package com.calnonex.component.staticedit.bean

import com.calnonex.component.base.component.static_edit.ILayerImageData

/** A layer that takes a picture, as the static edit component describes it to the screens. */
class LayerImageData : ILayerImageData {
    @JvmField var layerId: String = ""
    @JvmField var isMedia: Boolean = false
    @JvmField var start: Long = 0
    @JvmField var duration: Long = 0
    @JvmField var viewType: String = ""
    private val imageRefs = mutableListOf<String>()

    /** True when the layer already shows pictures of other layers. */
    val hasImage: Boolean get() = imageRefs.isNotEmpty()

    fun addImageRef(id: String) {
        if (!imageRefs.contains(id)) imageRefs.add(id)
    }

    override fun getId(): String = layerId
    override fun canReplace(): Boolean = isMedia
    override fun isMedia(): Boolean = isMedia
    override fun getStart(): Long = start
    override fun getDuration(): Long = duration
    override fun getViewType(): String = viewType
    override fun getImageRefs(): List<String> = imageRefs.toList()
}
