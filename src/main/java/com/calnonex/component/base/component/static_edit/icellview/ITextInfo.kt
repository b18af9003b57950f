package com.calnonex.component.base.component.static_edit.icellview

/** Font information of a text layer. */
interface ITextInfo {
    var font_name: String?
}
