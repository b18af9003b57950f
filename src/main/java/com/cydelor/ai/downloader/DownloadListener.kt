package com.cydelor.ai.downloader

/** Progress of one download; onFinish gets the saved path (null when it could not be saved). */
interface DownloadListener {
    fun onStart()
    fun onProgress(progress: Int)
    fun onFailure(msg: String?)
    fun onFinish(savePath: String?)
}
