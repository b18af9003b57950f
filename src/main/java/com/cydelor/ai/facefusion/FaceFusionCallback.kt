package com.cydelor.ai.facefusion

import retrofit2.Response

/** Answers of FaceFusionServer's calls, each a response or the error that stopped it. */
interface FaceFusionCallback {
    fun onUploadSuccess(response: Response<UploadImageResponse>?)
    fun onUploadFailure(e: Throwable?)
    fun onEnqueueSuccess(response: Response<FaceFusionResponse>?)
    fun onEnqueueFailure(e: Throwable?)
    fun onResultSuccess(response: Response<FaceFusionResult>?)
    fun onResultFailure(e: Throwable?)
    fun onCancelSuccess(response: Response<CancelResponse>?)
    fun onCancelFailure(e: Throwable?)
}
