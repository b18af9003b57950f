package com.cydelor.ai.facedriven

/** Answers of FaceDrivenServer's calls, each a parsed response or the error that stopped it. */
interface FaceDrivenServerCallback {
    fun onUploadResponse(response: BaseResponse2<List<String>>)
    fun onUploadError(throwable: Throwable)
    fun onRequestResponse(response: BaseResponse2<BlendJob>)
    fun onRequestError(throwable: Throwable)
    fun onResultResponse(response: BaseResponse2<BlendResult>)
    fun onResultError(throwable: Throwable)
    fun onCancelResponse(response: BaseResponse2<Boolean>)
    fun onCancelError(throwable: Throwable)
}
