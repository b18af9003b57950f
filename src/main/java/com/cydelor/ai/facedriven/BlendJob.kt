/*
 * Job reply holding a nullable jobId and a waitTime count.
 */
package com.cydelor.ai.facedriven

import com.google.gson.annotations.SerializedName

data class BlendJob(
    @SerializedName("jobId") val jobId: String?,
    @SerializedName("waitTime") var waitTime: Int = 0,
)
