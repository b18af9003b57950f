package com.calnonex.component.staticedit.bean

/** A template's layout.json: its layers and the fonts its AE text uses. */
class Layout(
    var layers: List<Layer> = emptyList(),
    var AE_FT: List<AeTypeface>? = null,
)
