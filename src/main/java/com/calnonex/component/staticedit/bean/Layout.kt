package com.calnonex.component.staticedit.bean

import android.graphics.Point

/** A template's layout.json: its layers and the fonts its AE text uses. */
class Layout(
    var layers: List<Layer> = emptyList(),
    val AE_FT: List<AeTypeface>? = null,
    var canvasSize: Point = Point(),
    var bg_color: String? = null,
    var rootPath: String = "",
    var version: Float = 0f,
)
