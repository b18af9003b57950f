package com.calnonex.component.staticedit.bean

import com.calnonex.component.base.component.static_edit.icellview.IProperty

/** Text properties of an AE text layer, as read from layout.json. */
class Property(
    override var text: String? = null,
    override var typeface: String? = null,
    override var font_color: String? = null,
    override var font_size: Float = 0f,
    override var tracking: Float = 0f,
    override var leading: Float = 0f,
    override var gravity: String? = null,
) : IProperty
