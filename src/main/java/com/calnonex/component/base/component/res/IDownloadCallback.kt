package com.calnonex.component.base.component.res

/** Progress of the download of one resource. */
interface IDownloadCallback {
    fun onStart()
    fun onProgress(progress: Int)
    fun onFinish(path: String?)
    fun onFail(errcode: ResourceDownloadState, errMsg: String?)
}
