package com.calnonex.component.staticedit.bean

import com.calnonex.component.base.component.static_edit.icellview.ITypeface

/** A font an AE template uses (an entry of layout.json's AE_FT). */
class AeTypeface(
    override var name: String? = null,
    override var path: String? = null,
    var typeface: String? = null,
    var index: Int = 0,
) : ITypeface
