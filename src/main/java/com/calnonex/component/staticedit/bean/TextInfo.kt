package com.calnonex.component.staticedit.bean

import com.calnonex.component.base.component.static_edit.icellview.ITextInfo

/** Font information of a text layer, as read from layout.json. */
class TextInfo(override var font_name: String? = null) : ITextInfo
