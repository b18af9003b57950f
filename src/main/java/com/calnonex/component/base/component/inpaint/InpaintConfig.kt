package com.calnonex.component.base.component.inpaint

import android.content.Context
import android.graphics.Color

/** How the erase brush looks: its colour, the colour of the painted mask and its width in px. */
class InpaintConfig(
    val context: Context,
    val paintColor: Int = Color.argb(128, 255, 64, 64),
    val maskColor: Int = Color.argb(128, 255, 64, 64),
    val paintSize: Float = 40f
)
