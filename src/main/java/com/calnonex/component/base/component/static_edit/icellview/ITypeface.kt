package com.calnonex.component.base.component.static_edit.icellview

/** A typeface a template uses: its name and the font file. */
interface ITypeface {
    var name: String?
    var path: String?
}
