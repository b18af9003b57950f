/*
 * Status, wait time and video output of a polled job, kept by @Keep.
 */
package com.cydelor.ai.facedriven

import androidx.annotation.Keep

@Keep
data class ResultData(
    val jobStatus: String,
    val waitTime: Float,
    val videoFaceDrivenOutput: com.cydelor.ai.facedriven.ResultOutput
)
