/*
 * Response body with fields c, d (JobData) and m, kept by @Keep.
 */
package com.cydelor.ai.aigc

import androidx.annotation.Keep

@Keep
data class AIGCResponse(
    val c: Int,
    val d: JobData,
    val m: String
)
