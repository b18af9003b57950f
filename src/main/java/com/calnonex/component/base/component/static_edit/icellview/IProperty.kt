package com.calnonex.component.base.component.static_edit.icellview

/** Text properties of an AE text layer. */
interface IProperty {
    var text: String?
    var typeface: String?
    var font_color: String?
    var font_size: Float
    var tracking: Float
    var leading: Float
    var gravity: String?
}
