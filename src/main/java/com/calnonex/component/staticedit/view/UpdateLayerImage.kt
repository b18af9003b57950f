/*
 * Turns a video's first frame into an image layer's local source. The frame is saved to framePath,
 * both local paths are pointed at it, the engine path is cleared, and the cell view re-applies the
 * element on the main thread. All layers share count, and finishBlock runs when count reaches the
 * number of image layer ids.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.base.utils.VideoFrameUtils
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 更新图片 layer 的本地图片资源
 */
internal suspend fun StaticModelRootView.updateLayerImage(
    firstPath: String,
    framePath: String,
    cellViewElement: IStaticElement,
    cellView: StaticModelCellView,
    count: Ref.IntRef,
    imgTypeLayerIds: List<String>,
    finishBlock: (() -> Unit)?
) {
    val bitmap = VideoFrameUtils.getFirstFrame(this.context, firstPath)
    // Without a first frame, nothing is bound, but the layer still counts towards finishBlock.
    if (bitmap == null) {
        withContext(Dispatchers.Main) { layerCountCallback(count, imgTypeLayerIds, finishBlock)() }
    } else {
        try {
            BitmapUtils.saveBitmap(bitmap, framePath)
            bitmap.recycle()
            withContext(Dispatchers.Main) {
                cellViewElement.localImageTargetPath = framePath
                cellViewElement.localImageSrcPath = framePath
                cellViewElement.engineImgPath = ""
                // The cell view, not this function, invokes the counting callback after applying
                // the element.
                cellView.applyElement(
                    cellViewElement,
                    layerCountCallback(count, imgTypeLayerIds, finishBlock)
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
