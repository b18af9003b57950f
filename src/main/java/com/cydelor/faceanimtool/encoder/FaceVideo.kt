package com.cydelor.faceanimtool.encoder

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * A driven face video: the video file, the image it was made from, the face's place in the output
 * picture, and the frame being blended.
 */
class FaceVideo(val path: String, val imageUrl: String?) {
    val rect: Rect = Rect()
    var bitmap: Bitmap? = null

    override fun toString(): String = "FaceVideo(path=$path, imageUrl=$imageUrl, rect=$rect)"
}
