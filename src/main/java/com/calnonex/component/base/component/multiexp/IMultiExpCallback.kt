package com.calnonex.component.base.component.multiexp

/** Told by the multiple-exposure component where the largest face is: left, top, right, bottom. */
interface IMultiExpCallback {
    fun onFaceRectDetected(rect: FloatArray)
}
