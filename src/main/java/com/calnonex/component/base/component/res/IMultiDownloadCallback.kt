package com.calnonex.component.base.component.res

/** Progress of the download of several resources; onFinish gets the state of each. */
interface IMultiDownloadCallback {
    fun onStart()
    /** Download progress, 0..100, of the resource named resName. */
    fun onProgress(resName: String, progress: Int)
    fun onFinish(list: List<ResourceState>?)
}
