package com.cydelor.ai.aigc

import androidx.annotation.Keep

/**
 * AIGC取消响应
 */
@Keep
data class CancelResponse(
    val c: Int,
    val d: Any,
    val m: String
)
