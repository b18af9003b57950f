/*
 * Reports frame-count progress, an error code and message, or the output path.
 */
package com.cydelor.ai.facedriven

interface FaceDrivenCallback {
    fun onProgress(progress: Float, curFrame: Int, totalFrame: Int)
    fun onError(errCode: Int, errMsg: String)
    fun onSuccess(outPath: String)
}
