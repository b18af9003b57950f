package com.cydelor.advanceditor.extensions

import android.content.res.Resources
import kotlin.math.roundToInt

/** dp to whole pixels at the screen's density: dp(4) at density 2.0 gives 8. */
fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).roundToInt()
