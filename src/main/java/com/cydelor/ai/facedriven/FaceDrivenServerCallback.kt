package com.cydelor.ai.facedriven

/** Answers of FaceDrivenServer's calls, each a parsed response or the error that stopped it. */
interface FaceDrivenServerCallback {
    fun onUploadResponse(response: BaseResponse<List<String>>)
    fun onUploadError(throwable: Throwable)
    fun onRequestResponse(response: BaseResponse<BlendJob>)
    fun onRequestError(throwable: Throwable)
    fun onResultResponse(response: BaseResponse<BlendResult>)
    fun onResultError(throwable: Throwable)
    fun onCancelResponse(response: BaseResponse<Boolean>)
    fun onCancelError(throwable: Throwable)
}
