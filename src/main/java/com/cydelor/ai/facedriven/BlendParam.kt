package com.cydelor.ai.facedriven

import com.google.gson.annotations.SerializedName

/**
 * 视频后处理参数
 */
data class BlendParam(
    @SerializedName("vid") var vid: String? = null,
    @SerializedName("requestUrls") val requestUrls: MutableList<ImageParam> = ArrayList(),
    @SerializedName("level") val level: Int = 0
)
