package com.calnonex.component.base.component.res

/** Progress of the download of several resources; onFinish gets the state of each. */
interface IMultiDownloadCallback {
    fun onStart()
    fun onFinish(list: List<ResourceState>?)
}
