package com.calnonex.component.base.component.static_edit.icellview

/** A layer's reference to another layer: the other layer's id and how it is used. */
interface IRef {
    var id: String?
    var type: String
}
