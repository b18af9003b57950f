/*
 * Job id and wait time of a blend job, kept by @Keep.
 */
package com.cydelor.ai.facedriven

import androidx.annotation.Keep

@Keep
data class JobData(
    val jobId: String,
    val waitTime: Float
)
