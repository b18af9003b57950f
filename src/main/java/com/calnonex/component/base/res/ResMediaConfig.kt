/*
 * ResMediaConfig holds one media entry's duration, zoom and ratio text, and turns the ratio into a
 * numeric aspect.
 */
package com.calnonex.component.base.res

import java.io.Serializable

data class ResMediaConfig(
    val duration: Int,
    val zoom: Float,
    val ratio: String,
) : Serializable {

    /**
     * Returns the second side divided by the first, so "16:9" gives 9/16 = 0.5625. An empty ratio
     * or one without ":" gives 1, and an unparsable side counts as 1.
     */
    val aspect: Float
        get() {
            val cal = 1.0f
            if (ratio == "") return cal
            val split = ratio.split(":")
            if (split.size < 2) return cal
            val x = split[0].toFloatOrNull() ?: 1f
            val y = split[1].toFloatOrNull() ?: 1f
            return y / x
        }
}
