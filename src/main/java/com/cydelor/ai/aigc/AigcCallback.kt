package com.cydelor.ai.aigc

import retrofit2.Response

/** Answers of AIGCServer's four calls, each a response or the error that stopped it. */
interface AigcCallback {
    fun onUploadSuccess(response: Response<UploadImageResponse>?)
    fun onUploadFailure(throwable: Throwable?)
    fun onRequestSuccess(response: Response<AIGCResponse>?)
    fun onEnqueueFailure(throwable: Throwable?)
    fun onResultSuccess(response: Response<AIGCResult>?)
    fun onResultFailure(throwable: Throwable?)
    fun onCancelSuccess(response: Response<CancelResponse>?)
    fun onCancelFailure(throwable: Throwable?)
}
