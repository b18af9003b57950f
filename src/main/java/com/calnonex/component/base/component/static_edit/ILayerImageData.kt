package com.calnonex.component.base.component.static_edit

/** What the screens need to know of a layer that takes a picture. */
interface ILayerImageData {
    fun getId(): String
    /** True when the user may put a picture of their own in this layer. */
    fun canReplace(): Boolean
    fun isMedia(): Boolean
    fun getStart(): Long
    fun getDuration(): Long
    fun getViewType(): String
    /** Ids of the layers whose picture this one shows. */
    fun getImageRefs(): List<String>
}
