package com.cydelor.faceanimtool.encoder

/**
 * What to blend: the picture, its face videos, the sound track (may be none) and where to save.
 * A save size of 0 keeps the picture's size; strict mode asks all videos for the same frame times.
 */
data class AnimateBlendConfig(
    val imagePath: String,
    val faceVideos: List<FaceVideo>,
    val audioPath: String?,
    val savePath: String
) {
    var saveWidth: Int = 0
    var saveHeight: Int = 0
    var isStrictMode: Boolean = false

    val isValid: Boolean
        get() = imagePath.isNotEmpty() && savePath.isNotEmpty() && faceVideos.isNotEmpty()
}
