package com.cydelor.faceanimtool.encoder

/** Progress and end of a face-animation blend. */
interface BlendListener {
    fun onError(errCode: Int, errorMsg: String)

    fun onProgress(progress: Float, curFrame: Int, totalFrame: Int)

    fun onSuccess()
}
