/*
 * Result body whose d (ResultData) may be null, kept by @Keep.
 */
package com.cydelor.ai.aigc

import androidx.annotation.Keep

@Keep
data class AIGCResult(
    val c: Int, val d: ResultData?, val m: String
)
