package com.cydelor.ai.facefusion

import androidx.annotation.Keep

/** The server's answer to a cancel: code c, message m. */
@Keep
data class CancelResponse(val c: Int, val d: Any?, val m: String?)
