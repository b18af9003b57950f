/*
 * Holds the job status, wait time and video output of a result query.
 */
package com.cydelor.ai.facefusion

import androidx.annotation.Keep

@Keep
data class ResultData(
    val jobStatus: String,
    val waitTime: Float,
    val videoFaceFusionOutput: ResultOutput
) {
}
