package com.calnonex.component.base.component.static_edit

/** Which picture of a layer is meant: the cut-out front, its stroke, or the background. */
enum class BitmapType { FRONT, STROKE, BG }
