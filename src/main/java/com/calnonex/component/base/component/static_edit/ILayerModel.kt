package com.calnonex.component.base.component.static_edit

/** A media layer of a template with the picture the user put in it. */
interface ILayerModel {
    fun getLayerId(): String
    fun getImagePath(): String?
}
