/*
 * Saves the video's last frame, found with the layer's duration or 0 if there is no layer, to
 * framePath, and then binds that path to the element on the main thread.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.base.utils.VideoFrameUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 获取本地视频最后一帧
 */
internal fun StaticModelRootView.loadLastFrame(
    firstPath: String,
    element: IStaticElement,
    framePath: String,
    pair: Pair<String, String>
) {
    try {
        val bitmap = VideoFrameUtils.getLastFrame(this.context, firstPath, element.layer?.duration ?: 0L)
        if (bitmap != null) {
            BitmapUtils.saveBitmap(bitmap, framePath)
            bitmap.recycle()
        }
        // Since this function is not suspending, it returns before the bind runs, while extraction
        // and saving block the calling thread.
        scopeOf(this).launch {
            withContext(Dispatchers.Main) {
                bindFrameToElement(element, pair, framePath)
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
}
