/*
 * Keeps one process-wide manager that turns video-segment layers into decodable sources for
 * preview and export. prepareSegments must run first. It builds per-layer video params, compresses
 * image sources, and creates separate export and preview VideoSegment objects over the same path
 * pairs. preload then decodes and caches twelve early frames for each video layer except the one
 * that starts earliest. initExportDecoder depends on the export segment created by
 * prepareSegments, and hasExportSegment reports whether that segment exists.
 */
package com.cydelor.slideplayer.module.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.lanrovo.videobase.util.isImageSuffix
import com.lanrovo.videosegment.video.codec.VideoSegment
import com.cydelor.slideplayersdk.param.SPVideoParam
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.utils.ImageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoSegmentManager private constructor(context: Context) {
    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: VideoSegmentManager? = null
        /**
         * Double-checked locking creates the instance once, so only the context from the first
         * call is used and later contexts are ignored.
         */
        fun getInstance(context: Context): VideoSegmentManager {
            if (instance == null) {
                synchronized(VideoSegmentManager::class.java) {
                    if (instance == null) {
                        instance = VideoSegmentManager(context)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Only the application context is stored, so the static instance does not hold on to the
     * caller's Activity.
     */
    private val context: Context = context.applicationContext
    private var previewSegment: VideoSegment? = null
    private var exportSegment: VideoSegment? = null
    /**
     * Keys are layer ids, as used with getCellViewViaLayerId. After prepareSegments, videoParams
     * and resParams point to the same map.
     */
    private var videoParams: Map<String, SPVideoParam> = mutableMapOf()
    private var resParams: Map<String, SPVideoParam> = mutableMapOf()
    /**
     * The outer key is a source path. The inner key is a frame offset passed to segmentFrame.
     */
    private var frameCache = mutableMapOf<String, MutableMap<Long, Bitmap?>>()

    fun initExportDecoder(finishBlock: () -> Unit) {
        // The !! throws if prepareSegments has not created an export segment, so check
        // hasExportSegment first.
        exportSegment!!.initDecode { finishBlock() }
    }

    fun prepareSegments(layers: List<IStaticElement>?, bean: TriggerBean?) {
        val staticComponent = ComponentFactory.instance.getStaticEditComponent()!!
        val transformationComponent = ComponentFactory.instance.getTransformationComponent()!!
        resParams = transformationComponent.buildVideoParams(layers, bean)
        videoParams = resParams
        val gpuPaths = ArrayList<Pair<String, String>>()
        // Only layers whose first action is VIDEO_SEGMENT and whose segment path is non-empty add
        // a pair.
        resParams.forEach { entry ->
            val actionType =
                ComponentFactory.instance.getStaticEditComponent()!!
                    .getCellViewViaLayerId(entry.key)?.layer?.actions?.getOrNull(
                        0
                    )?.type
            if (actionType == ActionType.VIDEO_SEGMENT.type) {
                val videoParam = staticComponent.getVideoSegmentParam(entry.key)
                val path = videoParam?.path.orEmpty()
                if (!TextUtils.isEmpty(path)) {
                    // Image paths go through ImageUtils.compress, and the layer param is
                    // repointed to that result; other (video) paths are used as they are.
                    val destPath: String = if (path.isImageSuffix()) {
                        ImageUtils.compress(this.context, path, 720)
                    } else path
                    // Each pair holds the path to decode first and the original path second.
                    gpuPaths.add(Pair(destPath, path))
                    // This mutates the shared param, so preload later sees the compressed path for
                    // image layers.
                    entry.value.path = destPath
                }
            }
        }
        // If no pair was collected, the segments from an earlier call are left unchanged.
        if (gpuPaths.size > 0) {
            exportSegment = VideoSegment(context, gpuPaths)
            previewSegment = VideoSegment(context, gpuPaths)
        }
    }

    fun preload() {
        // Each call starts a new IO scope and returns at once, with no handle for cancelling the
        // work.
        CoroutineScope(Dispatchers.IO).launch {
            var key = ""
            var start = 0f
            videoParams.forEach { entry ->
                if (key.isEmpty()) {
                    start = entry.value.resStart
                    key = entry.key
                }
                // Because the comparison is >=, a later entry with an equal resStart wins. For
                // starts A=2, B=1, C=1, the key ends as C.
                if (start >= entry.value.resStart) {
                    start = entry.value.resStart
                    key = entry.key
                }
            }
            videoParams.forEach { entry ->
                val actionType =
                    ComponentFactory.instance.getStaticEditComponent()!!
                        .getCellViewViaLayerId(entry.key)?.layer?.actions?.getOrNull(0)?.type
                if (actionType == ActionType.VIDEO_SEGMENT.type && entry.key != key) {
                    val originPath = entry.value.path
                    // The labelled return skips only this entry, because image sources are not
                    // frame-cached.
                    if (originPath.isImageSuffix()) return@forEach

                    val videoParam =
                        ComponentFactory.instance.getStaticEditComponent()!!
                            .getVideoSegmentParam(entry.key)
                    val path = videoParam?.path.orEmpty()
                    if (!TextUtils.isEmpty(path)) {
                        val map = mutableMapOf<Long, Bitmap?>()
                        // The cached offsets are 0, 33, … 363. A frame is null when there is no
                        // preview segment or no frame is returned; otherwise it is copied to a
                        // mutable ARGB_8888 bitmap.
                        repeat(12) {
                            //缓存12帧
                            val bitmap = previewSegment?.segmentFrame(
                                context, longArrayOf((it * 33).toLong()), entry.value.path, path
                            )
                                ?.copy(Bitmap.Config.ARGB_8888, true)
                            map[(it * 33).toLong()] = bitmap
                            frameCache[entry.value.path] = map
                        }
                    }
                }
            }
        }
    }

    /**
     * This is true once prepareSegments has found at least one usable path.
     */
    fun hasExportSegment() = exportSegment != null
}
