package com.calnonex.component.base.component.edit.param

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.segment.KSizeLevel

/** One cut-out job: the picture, the task and layer it belongs to, the mask colour and edge size. */
class SegmentRequest(
    val bitmap: Bitmap,
    val context: Context,
    val taskUid: String?,
    val layerId: String,
) {
    private var maskColor: Int = 0
    private var kSizeLevel: KSizeLevel? = null

    fun setMaskColor(color: Int) {
        maskColor = color
    }

    fun getMaskColor(): Int = maskColor

    fun setKSizeLevel(level: KSizeLevel) {
        kSizeLevel = level
    }

    fun getKSizeLevel(): KSizeLevel? = kSizeLevel
}
