package com.calnonex.component.base.component.music

/** Progress of loading the music list of the device; progress goes from 0 to 1. */
interface IMusicLoadCallback {
    fun onLoadProgressChange(progress: Float)
    fun onLoadFinish(list: List<Any>)
}
