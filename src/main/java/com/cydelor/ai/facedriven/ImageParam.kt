package com.cydelor.ai.facedriven

import com.google.gson.annotations.SerializedName

/**
 * 单帧视频后处理参数
 */
data class ImageParam(
    @SerializedName("index") val index: Int,
    @SerializedName("imgUrl") val imgUrl: String,
)
