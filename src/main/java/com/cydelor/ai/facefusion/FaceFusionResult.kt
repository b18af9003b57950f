package com.cydelor.ai.facefusion

import androidx.annotation.Keep

/** The server's answer to a result query: code c, the job's state d, message m. */
@Keep
data class FaceFusionResult(val c: Int, val d: ResultData?, val m: String?)
