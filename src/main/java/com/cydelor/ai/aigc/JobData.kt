/*
 * Holds a job id together with a float wait time; @Keep keeps it from shrinking.
 */
package com.cydelor.ai.aigc

import androidx.annotation.Keep

@Keep
data class JobData(val jobId: String, val waitTime: Float)
