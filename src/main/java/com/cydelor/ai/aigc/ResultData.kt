/*
 * Carries a job's status, wait time, response URLs, reason and id; only jobReason can be
 * reassigned.
 */
package com.cydelor.ai.aigc

import androidx.annotation.Keep

@Keep
data class ResultData(
    val jobStatus: String,
    val waitTime: Float,
    val responseUrls: List<String>,
    var jobReason: String,
    val jobId: String,
)
