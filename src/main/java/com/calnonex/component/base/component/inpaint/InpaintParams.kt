package com.calnonex.component.base.component.inpaint

import android.content.Context

/**
 * Look of the inpaint brush: the paint colour, the colour of the ring that shows the brush, the
 * highlight of painted areas and the brush radius in pixels.
 */
class InpaintParams(
    val context: Context,
    val paintColor: Int,
    val ringColor: Int,
    val highlightColor: Int,
    val radius: Float
)
