/*
 * Describes a produced video: its size, frame count, frame rate, URL, checksum and duration.
 */
package com.cydelor.ai.facefusion

import androidx.annotation.Keep

@Keep
data class ResultOutput(
    val width: Int,
    val frame: Int,
    val fps: Double,
    val videoUrl: String,
    val videoMD5: String,
    val height: Int,
    val durationInSec: String
) {
}
