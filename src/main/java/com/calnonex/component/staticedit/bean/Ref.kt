package com.calnonex.component.staticedit.bean

import com.calnonex.component.base.component.static_edit.icellview.IRef

/** A layer's reference to another layer, as read from layout.json. */
class Ref(
    override var id: String? = null,
    override var type: String = "",
) : IRef
