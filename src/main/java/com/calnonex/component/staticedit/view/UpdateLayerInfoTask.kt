/*
 * Runs as a plain callback that points the image of each listed layer cell at a new file, then
 * fires finishBlock once every cell has reported completion. With an empty secondPath, that file
 * is firstPath itself. Otherwise a new PNG path under the cache's video_thumb folder is used:
 * refType 1 layers hand it to rootView.updateLayerImage, and other layers fill it with the last
 * video frame of firstPath. Slow work runs on Dispatchers.IO, and element updates go back through
 * rootView.viewScope. All branches share one IntRef counter, which missing cells and failed frame
 * saves also advance.
 */
package com.calnonex.component.staticedit.view

import kotlin.jvm.internal.Ref
import android.view.View
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.base.utils.VideoFrameUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Implementing () -> Unit lets an instance be passed wherever a no-argument callback is expected.
 * In the video-frame branch, staticModelCellView must be a StaticModelCellView, or the cast
 * throws.
 */
class UpdateLayerInfoTask(
    private val imgTypeLayerIds: List<String>?,
    private val finishBlock: (() -> Unit)?,
    private val rootView: StaticModelRootView,
    private val secondPath: String?,
    private val firstPath: String,
    private val staticModelCellView: View
) :
    () -> Unit {
    override fun invoke() {
        // A null or empty list means nothing to update, so completion fires at once.
        if (imgTypeLayerIds.isNullOrEmpty()) {
            finishBlock?.invoke()
        } else {
            // IntRef gives the lambdas and coroutines below one shared mutable counter, and
            // finishBlock fires only when it equals the list size. For example, with 3 ids it
            // fires on the third completion, in whatever order the cells finish.
            val finishCount = Ref.IntRef()
            imgTypeLayerIds.forEach {
                val cellView = rootView.findCellView(it)
                if (cellView == null) {
                    // A missing cell still counts as finished
                    finishCount.element++
                    if (finishCount.element == imgTypeLayerIds.size) {
                        finishBlock?.invoke()
                    }
                    return@forEach
                }
                val element = cellView.staticElement
                element.lastLocationConstraint = null
                rootView.prepareCellView(cellView)
                if (secondPath.isNullOrEmpty().not()) {
                    // The name is built from the current millis plus a random UUID, so cells
                    // handled in the same millisecond still get distinct files.
                    val frameCachePath =
                        (rootView.context.cacheDir.toString() + "/video_thumb/"
                                + System.currentTimeMillis().toString() + "_"
                                + java.util.UUID.randomUUID().toString() + ".png")
                    // For refType 1, the counter, id list and finishBlock are passed to
                    // updateLayerImage on the IO dispatcher, so these cells are counted there.
                    if (cellView.layer.refType == 1) {
                        rootView.viewScope.launch {
                            withContext(Dispatchers.IO) {
                                rootView.updateLayerImage(firstPath, frameCachePath, element, cellView, finishCount, imgTypeLayerIds, finishBlock)
                            }
                        }
                    } else {
                        rootView.viewScope.launch {
                            withContext(Dispatchers.IO) {
                                try {
                                    // The frame is read from firstPath at the duration of
                                    // staticModelCellView's layer, not this cell's layer. A null
                                    // frame skips saving, but the element is still pointed at
                                    // frameCachePath below.
                                    VideoFrameUtils.getLastFrame(
                                        rootView.context,
                                        firstPath,
                                        (staticModelCellView as StaticModelCellView).layer.duration
                                    )?.let { videoFrame ->
                                        BitmapUtils.saveBitmap(
                                            videoFrame,
                                            frameCachePath
                                        )
                                        // Only the saved file is needed further on, so the bitmap
                                        // is recycled right after saving.
                                        videoFrame.recycle()
                                    }

                                    // Relaunched in viewScope so the element update and
                                    // applyElement run on that scope's dispatcher instead of IO.
                                    rootView.viewScope.launch {
                                        element.localImageTargetPath = frameCachePath
                                        element.localImageSrcPath = frameCachePath
                                        element.engineImgPath = ""
                                        // The counter advances only when applyElement runs the
                                        // lambda passed to it.
                                        cellView.applyElement(element) {
                                            finishCount.element++
                                            if (finishCount.element == imgTypeLayerIds.size) {
                                                finishBlock?.invoke()
                                            }
                                        }
                                    }
                                } catch (e: IOException) {
                                    // An IOException still counts the cell as finished, so one
                                    // failed frame save does not keep finishBlock from firing.
                                    e.printStackTrace()
                                    rootView.viewScope.launch {
                                        finishCount.element++
                                        if (finishCount.element == imgTypeLayerIds.size) {
                                            finishBlock?.invoke()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a secondPath, firstPath is used directly as both source and target
                    // image, with no cache file.
                    element.localImageTargetPath = firstPath
                    element.localImageSrcPath = firstPath
                    element.engineImgPath = ""
                    cellView.applyElement(element) {
                        finishCount.element++
                        if (finishCount.element == imgTypeLayerIds.size) {
                            finishBlock?.invoke()
                        }
                    }
                }
            }
        }
    }

}
