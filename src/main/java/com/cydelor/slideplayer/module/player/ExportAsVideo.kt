/*
 * Configures the player's exporter from the current edit state and starts a video export to the
 * target path. Eight independent IO tasks first push the edit state into the segment manager and
 * transform component in parallel. Once they all finish, layer visibilities are applied and export
 * is called on the main thread, directly or once the segment decoder is ready, with looping set to
 * true right after.
 */
package com.cydelor.slideplayer.module.player

import com.cydelor.common.utils.LogUtil
import com.cydelor.slideplayersdk.param.SPAudioParam
import com.calnonex.component.base.ComponentFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.exportAsVideo(slidePlayer: PlayerManager, targetPath: String) {
    // When slideExport is null all of this setup is skipped, but the later steps still run.
    slidePlayer.slideExport?.let { slideExport ->
        slideExport.setOnSlideExportListener(slidePlayer)
        slideExport.loadRes(slidePlayer.source, slidePlayer.title, slidePlayer.encrypt)
        slideExport.logLevel = slidePlayer.index
        // A size of 1920x0, for example, fails this check and leaves targetResolution untouched.
        if (slidePlayer.size.x != 0 && slidePlayer.size.y != 0) {
            slideExport.config?.targetResolution = slidePlayer.size
        }
        slideExport.config.tmpDir = slidePlayer.path
        val slidePlayWaterMark = slidePlayer.watermark
        if (slidePlayWaterMark != null) {
            slideExport.config?.saveWatermark = true
            slideExport.watermark = slidePlayWaterMark
        }
    }
    // With sound off, the export audio is replaced by a param with path "/" keyed by
    // slidePlayer.duration as its layer id, the same id given to musicConfig below.
    if (slidePlayer.slidePlayController?.config!!.isSoundOff) {
        val param = SPAudioParam()
        param.path = "/"
        param.layerId = slidePlayer.duration
        slidePlayer.slideExport?.replaceRes(param)
    }
    slidePlayer.musicConfig?.layerId = slidePlayer.duration
    // Hand the current edit state to the segment manager and the transform component in parallel
    val jobs = listOf(
        async(Dispatchers.IO) {
            VideoSegmentManager.getInstance(slidePlayer.context)
                .prepareExportSegments(slidePlayer.layers, slidePlayer.triggerBean)
        },
        async(Dispatchers.IO) {
            slidePlayer.transformComponent.applyStaticElements(slidePlayer.layers, slidePlayer.triggerBean)
        },
        async(Dispatchers.IO) {
            LogUtil.log(
                "PlayMangerAeText", "setAeText export"
            )
            slidePlayer.transformComponent.applyLayers(
                ComponentFactory.getInstance().staticEditComponent!!.getAeTextLayers(),
                slidePlayer.triggerBean
            )
        },
        async(Dispatchers.IO) {
            LogUtil.log(
                "PlayMangerAeTypeface", "setAeTypeface export"
            )
            slidePlayer.transformComponent.setTypefaces(
                ComponentFactory.getInstance().staticEditComponent!!.getAeTypeface()
            )
        },
        async(Dispatchers.IO) {
            slidePlayer.transformComponent.musicConfig = slidePlayer.musicConfig
        },
        async(Dispatchers.IO) {
            slidePlayer.transformComponent.setTextElements(slidePlayer.items)
        },
        async(Dispatchers.IO) {
            slidePlayer.transformComponent.setStickers(slidePlayer.segments)
        },
        async(Dispatchers.IO) {
            slidePlayer.transformComponent.setTextConfigs(slidePlayer.resList)
        }
    )
    // awaitAll rethrows the first failure, so a failing task stops the function before any export
    // is started.
    jobs.awaitAll()
    for ((layerId, visible) in slidePlayer.layerVisibility) {
        slidePlayer.slideExport?.setLayerVisible(layerId, visible)
    }
    if (VideoSegmentManager.getInstance(slidePlayer.context)
            .hasExportSegment()) {
        // Here export runs from the decoder-ready callback in a fresh main-thread scope, so it is
        // not tied to the caller's scope and this function does not wait for it.
        VideoSegmentManager.getInstance(slidePlayer.context).initExportDecoder {
            CoroutineScope(Dispatchers.Main).launch {
                slidePlayer.slideExport?.export(targetPath)
                slidePlayer.looping = true
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            slidePlayer.slideExport?.export(targetPath)
            slidePlayer.looping = true
        }
    }
}
