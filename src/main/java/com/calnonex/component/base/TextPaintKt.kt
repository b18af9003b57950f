/*
 * Gives a line's height from font metrics: descent minus the negative ascent.
 */
package com.calnonex.component.base

import android.text.TextPaint

val TextPaint.textHeight: Float
    get() = fontMetrics.descent - fontMetrics.ascent
