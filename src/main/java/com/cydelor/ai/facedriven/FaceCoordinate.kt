package com.cydelor.ai.facedriven

import com.google.gson.annotations.SerializedName

/** One face of a blended video: the id of its video and the picture it came from. */
data class FaceCoordinate(
    @SerializedName("videoId") var videoId: String = "",
    @SerializedName("imageUrl") var imageUrl: String? = null
)
