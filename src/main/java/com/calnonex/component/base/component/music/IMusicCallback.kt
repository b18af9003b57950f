package com.calnonex.component.base.component.music

/** Tells when clipping a piece of music finished; the path is null when it failed. */
interface IMusicCallback {
    fun onClipFinish(clipPath: String?)
}
