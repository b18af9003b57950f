/*
 * Holds a job id and a fractional wait time; @Keep keeps the class through code shrinking.
 */
package com.cydelor.ai.facefusion

import androidx.annotation.Keep

@Keep
data class JobData(val jobId: String, val waitTime: Float) {
}
