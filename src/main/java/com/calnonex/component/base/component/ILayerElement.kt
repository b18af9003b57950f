package com.calnonex.component.base.component

import com.calnonex.component.base.component.static_edit.IStaticConstraint

/** An element placed in a template layer. */
interface ILayerElement {
    var constraints: IStaticConstraint
    /** Folder that holds this element's files. */
    var rootPath: String
    /** Where a deep copy of the element is saved. */
    var resPath: String
    fun getLayerId(): String
    fun setLayerId(id: String)
    fun getType(): String
}
