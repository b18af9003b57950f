/*
 * Grabs the first frame of the video at firstPath, writes it to framePath and binds that path to
 * the element on the main thread; frame extraction stays on the caller's dispatcher.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.base.utils.VideoFrameUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取本地视频第一帧
 */
internal suspend fun StaticModelRootView.loadFirstFrame(
    firstPath: String, framePath: String,
    element: IStaticElement, pair: Pair<String, String>
) {
    val bitmap = VideoFrameUtils.getFirstFrame(this.context, firstPath)
    try {
        if (bitmap != null) {
            BitmapUtils.saveBitmap(bitmap, framePath)
            bitmap.recycle()
        }
        withContext(Dispatchers.Main) {
            bindFrameToElement(element, pair, framePath)
        }
    } catch (e: IOException) {
        // A failed save skips the bind entirely.
        e.printStackTrace()
    }
}
