/*
 * Status of a video post-processing job as Gson reads it from JSON. toFaceVideoList turns each
 * entry in the coordinates list into a FaceVideo built from that entry's videoId and imageUrl.
 */
package com.cydelor.ai.facedriven

import com.google.gson.annotations.SerializedName
import com.cydelor.faceanimtool.encoder.FaceVideo

/**
 * 视频后处理结果
 */
data class BlendResult(
    @SerializedName("jobId") var jobId: String? = null,
    @SerializedName("jobStatus") var jobStatus: String? = null,
    @SerializedName("jobReason") var jobReason: String? = null,
    @SerializedName("videoUrl") var videoUrl: String? = null,
    @SerializedName("audioUrl") var audioUrl: String? = null,
    @SerializedName("coordinates") var coordinate: List<FaceCoordinate>? = null,
    @SerializedName("waitTime") var waitTime: Int = 0
) {
    fun toFaceVideoList(): List<FaceVideo> {
        val pathList = ArrayList<FaceVideo>()
        // A null coordinate list gives an empty list rather than null, and the output keeps the
        // input order.
        coordinate?.forEach {
            pathList += FaceVideo(it.videoId, it.imageUrl)
        }
        return pathList
    }
}
