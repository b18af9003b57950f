package com.cydelor.ai.facefusion

import androidx.annotation.Keep

/** The server's answer to a fusion request: code c, the queued job d, message m. */
@Keep
data class FaceFusionResponse(val c: Int, val d: JobData?, val m: String?)
