/*
 * Turns the editor's model (static image/video elements, edit triggers, dynamic text configs, AE
 * text layers, stickers, music and fonts) into slide-player resource params and hands them to the
 * player component. Element-based methods work in two passes: first they index every element by
 * its layout id into local maps (resolved path, source path, crop, timing, actions, face/hair
 * results). Then they walk the trigger's synchronizers, look each one up by layout_id, check the
 * files on disk, and emit a param whose layerId is the trigger's anim_index. Sticker and
 * dynamic-text setters keep lists in this object alongside player layer ids reserved for them.
 */
package com.cydelor.slideplayer.module.transform

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.text.TextUtils
import android.util.Log
import com.cydelor.common.utils.LogUtil
import com.cydelor.rttracker.RTResultFace
import com.cydelor.rttracker.RtResultHair
import com.cydelor.slideplayersdk.alg.SPFaceInfo
import com.cydelor.slideplayersdk.alg.SPHairInfo
import com.cydelor.slideplayersdk.bean.SPFontInfo
import com.cydelor.slideplayersdk.param.SPAeTextParam
import com.cydelor.slideplayersdk.param.SPAudioParam
import com.cydelor.slideplayersdk.param.SPImageParam
import com.cydelor.slideplayersdk.param.SPResParam
import com.cydelor.slideplayersdk.param.SPTextParam
import com.cydelor.slideplayersdk.param.SPVideoParam
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.player.PlayerComponent
import com.calnonex.component.base.component.sticker.StickerView
import com.calnonex.component.base.component.sticker.StickerViewManager
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.ITypeface
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextComponent
import com.calnonex.component.base.component.text.TextElement
import com.calnonex.component.base.component.transformation.TransformationComponent
import com.calnonex.component.base.utils.FileUtils
import com.calnonex.component.base.utils.FontUtils
import java.io.File
import java.util.ArrayList
import java.util.Locale

/**
 * Implements TransformationComponent on top of a nullable Context; setTypefaces, setTextConfigs
 * and applyLayers dereference that context with !! and throw if it is null, while resolveMusicPath
 * returns null instead.
 */
class TransformComponent(context: Context?) : TransformationComponent {

    private var context: Context? = context

    private val TAG = "TransformComponent"

    /**
     * Every push to the player goes through ?. so while this is null, params are still built but
     * nothing is sent.
     */
    private var playerComponent: PlayerComponent? = null
    /**
     * When non-empty, setTypefaces sends these after the freshly built list, so the player
     * receives them last.
     */
    private var fontInfos: List<SPFontInfo>? = null

    /**
     * Resolved on first access only; the !! throws at that point if the factory has no sticker
     * component.
     */
    private val stickerComponent: StickerViewManager by lazy {
        ComponentFactory.getInstance().getStickerComponent()!!
    }
    private val dynamicTextComponent: TextComponent by lazy {
        ComponentFactory.getInstance().getTextComponent()!!
    }
    /**
     * stickerViews/stickerLayerIds and dynamicTexts/dynamicTextLayerIds are filled in pairs, but
     * an id is added only when createLayerId yields one, so an id list can be shorter than its
     * view list.
     */
    private var stickerViews = mutableListOf<StickerView>()
    private var dynamicTexts = mutableListOf<TextElement>()
    private val stickerLayerIds = mutableListOf<Int>()
    private val dynamicTextLayerIds = mutableListOf<Int>()

    /**
     * 校验图像文件是否可被解码。
     * 返回 false 表示文件不存在、已损坏或格式不受支持。
     */
    private fun isValidImage(path: String): Boolean {
        // Bounds-only decoding reads just the header and fills outWidth/outHeight without
        // allocating pixels; a missing, corrupt or unsupported file leaves them non-positive, so
        // valid becomes false.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val bitmap = BitmapFactory.decodeFile(path, opts)
        val valid = opts.outWidth > 0 && opts.outHeight > 0
        // In bounds-only mode the returned bitmap is normally null; the ?. makes the recycle
        // harmless either way.
        bitmap?.recycle()
        return valid
    }

    /**
     * Returns a path the player can open, or null for a missing context, empty input, "none" in
     * any case, or a name without a dot. An existing absolute path such as "/sdcard/a.mp3" is
     * returned as is; anything else, e.g. "music/bg.mp3", is copied to a new cache file and that
     * cache path is returned.
     */
    private fun resolveMusicPath(rawPath: String?): String? {
        if (context == null || rawPath.isNullOrEmpty()) {
            return null
        }
        if (rawPath.lowercase(Locale.ROOT) == "none") {
            return null
        }
        if (rawPath.indexOf(".") < 0) return null
        var path: String = rawPath
        if (!(rawPath.startsWith("/") && File(rawPath).exists())) {
            // Takes the text from the last dot on, dot included, so "music/bg.mp3" gives ".mp3"
            // for the cache file name.
            val ext = rawPath.substring(rawPath.lastIndexOf("."))
            val cachePath = FileUtils.getCacheFilePath(
                context!!,
                ext,
                System.currentTimeMillis() + 10
            )
            FileUtils.copyFile(context!!, rawPath, cachePath)
            path = cachePath
        }
        return path
    }

    /**
     * Builds one SPFontInfo per ITypeface, with the font path looked up by typeface name; a null
     * index throws on the !!. The new list is sent only when non-empty.
     */
    override fun setTypefaces(list: List<ITypeface>?) {
        val spFonts = mutableListOf<SPFontInfo>()
        if (list != null) {
            for (font in list) {
                val info = SPFontInfo()
                info.index = font.index!!
                info.name = font.typeface
                info.path = FontUtils.getFontPath(context!!, font.typeface)
                spFonts.add(info)
            }
        }
        if (spFonts.isNotEmpty()) {
            playerComponent?.setFontInfos(spFonts)
        }
        if (!fontInfos.isNullOrEmpty()) {
            playerComponent?.setFontInfos(fontInfos!!)
        }
    }

    /**
     * Returns video params keyed by layout id without sending them to the player. The image source
     * is picked in priority order engineImgPath, then localImageTargetPath, then rootPath +
     * imageName. A crop is recorded only alongside a source.
     */
    override fun buildVideoParams(
        elements: List<IStaticElement>?,
        editTrigger: TriggerBean?
    ): Map<String, SPVideoParam> {
        val videoParams = mutableMapOf<String, SPVideoParam>()
        if (elements.isNullOrEmpty()) {
            return videoParams
        }
        val layoutIdToResUri = mutableMapOf<String, String>()
        val layoutIdToCropArea = mutableMapOf<String, RectF>()
        val layoutIdToSrcPath = mutableMapOf<String, String>()
        val floatLayers = mutableListOf<String>()
        val layoutIdToResStart = mutableMapOf<String, Float>()
        val layoutIdToResDuration = mutableMapOf<String, Float>()
        // Each element must have a non-null layerId and layer, and a cropArea whenever one of its
        // image sources is set; otherwise the !! throws and the whole call fails.
        for (spElement in elements) {
            if (!spElement.engineImgPath.isNullOrEmpty()) {
                layoutIdToResUri[spElement.layerId!!] = spElement.engineImgPath!!
                layoutIdToCropArea[spElement.layerId!!] = spElement.cropArea!!
            } else if (!spElement.localImageTargetPath.isNullOrEmpty()) {
                layoutIdToResUri[spElement.layerId!!] = spElement.localImageTargetPath!!
                layoutIdToCropArea[spElement.layerId!!] = spElement.cropArea!!
            } else if (!spElement.imageName.isNullOrEmpty()) {
                val uri = spElement.rootPath + spElement.imageName
                // Collapses the slash doubled by joining, e.g. "/root/" + "a.png" gives
                // "/root//a.png", which becomes "/root/a.png"; every "//" in the string is
                // replaced.
                layoutIdToResUri[spElement.layerId!!] = uri.replace("//", "/")
                layoutIdToCropArea[spElement.layerId!!] = spElement.cropArea!!
            }
            if (spElement.isFloatLayer) {
                spElement.layerId?.let { floatLayers.add(it) }
            }
            if (spElement.localImageSrcPath != null) {
                layoutIdToSrcPath[spElement.layerId!!] = spElement.localImageSrcPath!!
            }
            // Timing is recorded for every element, even one with no image source.
            layoutIdToResStart[spElement.layerId!!] = spElement.layer!!.start.toFloat()
            layoutIdToResDuration[spElement.layerId!!] = spElement.layer!!.duration.toFloat()
        }
        if (null == editTrigger) {
            return videoParams
        }
        val synchronizers = editTrigger.synchronizers
        if (synchronizers === null) {
            return videoParams
        }
        // Reassigned from each trigger, so a param's layerId is the trigger's animation index, not
        // the layout id it came from.
        var index = 0
        for (trigger in synchronizers) {
            if (null == trigger.anim_asset_id) {
                continue
            }
            index = trigger.anim_index
            val sourceId: String? = trigger.layout_id
            val originPath: String? = layoutIdToResUri[sourceId]
            val cropArea: RectF? = layoutIdToCropArea[sourceId]
            //文件存在校验
            val localPath = layoutIdToSrcPath[sourceId]
            // Both the element's source file and its resolved image file must exist on disk; a
            // trigger that fails either check is skipped.
            if (localPath.isNullOrEmpty() || !File(localPath).exists()) {
                continue
            }
            if (originPath.isNullOrEmpty() || !File(originPath).exists()) {
                continue
            }
            // 视频的校验
            val iStaticEditComponent: IStaticEditComponent =
                ComponentFactory.getInstance().staticEditComponent!!
            // Only the first action of the cell view's layer decides whether this is a video
            // segment; a missing cell view, layer or action makes actionType null and the trigger
            // is skipped.
            val iStaticCellView = iStaticEditComponent.getCellViewViaLayerId(sourceId!!)
            val iLayer = iStaticCellView?.layer
            val iAction = iLayer?.actions?.getOrNull(0)
            val actionType = iAction?.type
            val isVideoSegment = actionType == ActionType.VIDEO_SEGMENT.type
            if (isVideoSegment) {
                if (trigger.anim_asset_id == null) continue
                val videoParam = SPVideoParam()
                videoParam.layerId = index
                trigger.anim_asset_id?.let { videoParam.resId = it }
                // A source ending in ".mp4", compared case-insensitively so "CLIP.MP4" matches, is
                // played directly; otherwise the resolved image path is used with "//" collapsed.
                // The thumbnail keeps originPath as it was stored.
                videoParam.path =
                    if (layoutIdToSrcPath[sourceId]?.lowercase(Locale.ROOT)
                            ?.endsWith(".mp4") == true
                    ) {
                        layoutIdToSrcPath[sourceId]
                    } else {
                        originPath?.replace("//", "/")
                    }
                videoParam.thumbPath = originPath
                videoParam.resStart = layoutIdToResStart[sourceId] ?: 0f
                videoParam.resDuration = layoutIdToResDuration[sourceId] ?: 0f
                videoParam.cropArea = cropArea
                videoParams[sourceId] = videoParam   //如果相同的sourceId ,会移除一个
            }
        }
        return videoParams
    }

    /**
     * Builds one text param (textType 1) per config that has a layerId, plus a logo param
     * (textType 2) when a logo is present. Integer.parseInt throws on a non-numeric layerId or
     * group index. Because params are collected before any are sent, such a failure sends nothing.
     */
    override fun setTextConfigs(list: List<IDynamicTextConfig>) {
        val paramsList = ArrayList<SPResParam>()
        for (tmp in list) {
            Log.d(TAG, "updateTextRectInfo setDyTextConfig  boxSize = " + tmp.boxSize)
            tmp.layerId?.let {
                val spTextParam = SPTextParam()
                spTextParam.put("layerId", Integer.parseInt(it))
                spTextParam.put("index", Integer.parseInt(tmp.textGroupIndex))
                spTextParam.put("textType", 1)
                spTextParam.put("center", tmp.centerPointF)
                spTextParam.put("boxSize", tmp.boxSize)
                // The rotation is sent with its sign flipped, e.g. 30 becomes -30.
                spTextParam.put("rotate", -tmp.textRotation)
                spTextParam.put("startMS", tmp.startTime.toFloat())

                spTextParam.put("text", tmp.text ?: "")
                spTextParam.put("textColor", tmp.textColor ?: "#FFFFFF")
                spTextParam.put("textGravity", tmp.textAlignment)
                spTextParam.put(
                    "fontPath",
                    FontUtils.getFontPath(
                        context!!,
                        tmp.textFont
                    ) ?: tmp.textFontPath
                )
                spTextParam.put("paintStyle", tmp.textPaintStyle)
                spTextParam.put("fontSize", tmp.engineTextSize)
                spTextParam.put("lineSpacing", tmp.textLineSpacing)
                // Letter spacing is scaled by ten, so 0.5 is sent as 5.
                spTextParam.put("charSpacing", tmp.textLetterSpacing * 10)
                paramsList.add(spTextParam)

                val logoParam = SPTextParam()
                // The logo shares the text's layerId but takes its own index from logoGroupIndex;
                // without an engine path or group index, only the text param is sent.
                if (!tmp.logoEnginePath.isNullOrEmpty()
                    && tmp.logoGroupIndex.isNotEmpty() && tmp.logoGroupIndex.length > 0
                ) {
                    logoParam.put("layerId", Integer.parseInt(it))
                    logoParam.put("index", Integer.parseInt(tmp.logoGroupIndex))
                    logoParam.put("textType", 2)
                    logoParam.put("logoPath", tmp.logoEnginePath!!.replace("//", "/"))
                    paramsList.add(logoParam)
                }
            }
        }
        // Params go out in build order: each config's text param, followed by its logo param if
        // any.
        for (param in paramsList) {
            playerComponent?.setResParam(param)
        }
    }

    /**
     * Indexes elements as buildVideoParams does, also keeping actions and face/hair results. It
     * then sends a video param for each trigger whose source is an .mp4, or an image param for a
     * valid image. Float-layer crops are applied at the end in every case.
     */
    override fun applyStaticElements(elements: List<IStaticElement>?, editTrigger: TriggerBean?) {
        if (elements.isNullOrEmpty()) {
            return
        }
        val params = mutableListOf<SPImageParam>()
        val layoutIdToResUri = mutableMapOf<String, String>()
        val layoutIdToCropArea = mutableMapOf<String, RectF>()
        val layoutIdToSrcPath = mutableMapOf<String, String>()
        val layoutIdToActions = mutableMapOf<String, List<IAction>?>()
        val floatLayers = mutableListOf<String>()
        val layoutIdToResStart = mutableMapOf<String, Float>()
        val layoutIdToResDuration = mutableMapOf<String, Float>()
        val layoutIdToFace = mutableMapOf<String, RTResultFace?>()
        val layoutIdToHair = mutableMapOf<String, RtResultHair?>()
        for (spElement in elements) {
            if (!spElement.engineImgPath.isNullOrEmpty()) {
                layoutIdToResUri[spElement.layerId!!] = spElement.engineImgPath!!
                layoutIdToCropArea[spElement.layerId!!] = spElement.cropArea!!
            } else if (!spElement.localImageTargetPath.isNullOrEmpty()) {
                layoutIdToResUri[spElement.layerId!!] = spElement.localImageTargetPath!!
                layoutIdToCropArea[spElement.layerId!!] = spElement.cropArea!!
            } else if (!spElement.imageName.isNullOrEmpty()) {
                val uri = spElement.rootPath + spElement.imageName
                layoutIdToResUri[spElement.layerId!!] = uri.replace("//", "/")
                layoutIdToCropArea[spElement.layerId!!] = spElement.cropArea!!
            }
            if (spElement.isFloatLayer) {
                spElement.layerId?.let { floatLayers.add(it) }
            }
            if (spElement.localImageSrcPath != null) {
                layoutIdToSrcPath[spElement.layerId!!] = spElement.localImageSrcPath!!
            }
            layoutIdToResStart[spElement.layerId!!] = spElement.layer!!.start.toFloat()
            layoutIdToResDuration[spElement.layerId!!] = spElement.layer!!.duration.toFloat()
            layoutIdToActions[spElement.layerId!!] = spElement.layer!!.actions
            layoutIdToFace[spElement.layerId!!] = spElement.rtResultFace
            layoutIdToHair[spElement.layerId!!] = spElement.rtResultHair
        }
        // Without a trigger or synchronizers the param stage is skipped, but float-layer crops
        // below are still sent.
        val synchronizers = editTrigger?.synchronizers
        if (synchronizers != null) {
            var index = 0
            for (trigger in synchronizers) {
                if (null == trigger.anim_asset_id) {
                    continue
                }
                index = trigger.anim_index
                val sourceId: String? = trigger.layout_id
                val originPath: String? = layoutIdToResUri[sourceId]
                val cropArea: RectF? = layoutIdToCropArea[sourceId]
                val faceInfo: RTResultFace? = layoutIdToFace[sourceId]
                val hairInfo: RtResultHair? = layoutIdToHair[sourceId]
                var path: String? = layoutIdToSrcPath[sourceId]

                if (path.isNullOrEmpty() || !File(path).exists()) {
                    continue
                }
                if (originPath.isNullOrEmpty() || !File(originPath).exists()) {
                    continue
                }

                // Unlike buildVideoParams, the video case here is chosen by the source file's
                // extension, not by the layer's first action type.
                if (path.lowercase(Locale.ROOT).endsWith(".mp4")) {
                    ////视频替换
                    if (null == sourceId) continue//无效layerId
                    if (null == trigger.anim_asset_id) continue
                    val videoParam = SPVideoParam()
                    videoParam.layerId = index
                    trigger.anim_asset_id?.let { videoParam.resId = it }
                    videoParam.path = layoutIdToSrcPath[sourceId]
                    videoParam.thumbPath = originPath
                    videoParam.resStart = layoutIdToResStart[sourceId] ?: 0f
                    videoParam.resDuration = layoutIdToResDuration[sourceId] ?: 0f
                    videoParam.cropArea = cropArea
                    playerComponent?.setResParam(videoParam)
                } else {
                    //图片校验
                    path = originPath.replace("//", "/")
                    val imageValid = isValidImage(path)
                    // The crop must have positive width and height. The check after it is still
                    // needed because infinite edges pass this test: left = -inf and right = 100
                    // gives width = +inf, which is greater than 0.
                    val cropAreaValid = cropArea != null && cropArea.width() > 0 && cropArea.height() > 0
                    if (imageValid && cropAreaValid && cropArea != null) {
                        val left = cropArea.left
                        val right = cropArea.right
                        val top = cropArea.top
                        val bottom = cropArea.bottom
                        val content = (left == Float.NEGATIVE_INFINITY || right == Float.NEGATIVE_INFINITY
                                || top == Float.NEGATIVE_INFINITY || bottom == Float.NEGATIVE_INFINITY
                                || left == Float.POSITIVE_INFINITY || right == Float.POSITIVE_INFINITY
                                || top == Float.POSITIVE_INFINITY || bottom == Float.POSITIVE_INFINITY)
                        if (content) {
                            //存在-inf和inf时，过滤掉
                            continue
                        }
                        val param = SPImageParam()
                        param.layerId = index
                        trigger.anim_asset_id?.let { param.resId = it }
                        param.path = path
                        param.cropArea = cropArea
                        // Walks every action of the layer. Face data is attached when any action
                        // is FACE_EFFECT and a face result exists; hair data when an action is
                        // HAIR_EFFECT and the hair result reports valid. Repeated matching actions
                        // rewrite the same data.
                        layoutIdToActions[sourceId]?.forEach {
                            if (it.type == ActionType.FACE_EFFECT.type && faceInfo != null) {
                                param.faceInfo = SPFaceInfo().also { info ->
                                    info.count = faceInfo.faceCount
                                    info.marks106 = faceInfo.marks106
                                    info.marks66 = faceInfo.marks66
                                    info.marks3D = faceInfo.marks3D
                                    info.marksIris20 = faceInfo.marksIris20
                                    info.transAndScale = faceInfo.transAndScale
                                    info.faceRect = faceInfo.faceRect
                                    info.euler = faceInfo.euler
                                }
                                LogUtil.log(TAG, "face_effect${param.faceInfo}")
                            } else if (
                                it.type == ActionType.HAIR_EFFECT.type
                                && hairInfo != null && hairInfo.isValid
                            ) {
                                param.hairInfo = SPHairInfo().also { info ->
                                    info.width = hairInfo.width
                                    info.height = hairInfo.height
                                    info.mask = hairInfo.mask
                                    info.hairRect = hairInfo.hairRect
                                }
                                LogUtil.log(TAG, "hair_effect" + param.hairInfo)
                            }
                        }
                        params.add(param)
                        LogUtil.log("edit_param", "imageParam: $param")
                        playerComponent?.setResParam(param)
                    }
                }
            }
        }
        // Runs for every float layer, triggered or not. The layout id is parsed as an int, so a
        // non-numeric id throws. The crop is null for an element that had no image source.
        for (it in floatLayers) {
            val layerId = Integer.parseInt(it)
            val cropArea = layoutIdToCropArea[it]
            playerComponent?.setFloatLayerCrop(layerId, cropArea)
        }
    }

    /**
     * Replaces the sticker list and asks the player for one new layer id per sticker, appending
     * ids in sticker order; earlier ids are only dropped from this list.
     */
    override fun setStickers(stickers: List<StickerView>) {
        stickerLayerIds.clear()
        stickerViews.clear()
        stickerViews.addAll(stickers)
        for (i in 0 until stickerViews.size) {
            playerComponent?.createLayerId(7)?.let {
                stickerLayerIds.add(it)
            }
        }
    }

    /**
     * For each layer with a property, every synchronizer whose layout_id equals the layer id
     * yields one AE text param keyed by its anim_index. Several matching triggers give several
     * params, and a layer with no match sends nothing.
     */
    override fun applyLayers(layers: List<ILayer>?, editTrigger: TriggerBean?) {
        if (layers == null) return
        for (it in layers) {
            if (null == it.property) {
                continue
            }
            if (null == editTrigger) {
                continue
            }
            // A trigger without synchronizers skips the current layer and moves on to the next.
            val synchronizers = editTrigger.synchronizers ?: continue
            for (trigger in synchronizers) {
                if (trigger.layout_id != it.id) {
                    continue
                }
                val param = SPAeTextParam().apply {
                    put("layerId", trigger.anim_index)
                    name = it.name
                    put("text", it.property!!.text)
                }
                val fontPath = FontUtils.getFontPath(context!!, it.property!!.typeface)
                // The typeface is sent only when a font path is found for the layer's typeface
                // name, so the text param never carries an empty typeface entry.
                if (!TextUtils.isEmpty(fontPath)) {
                    param.put("typeFace", fontPath!!)
                    LogUtil.log("setAeTextConfig typeFace", fontPath)
                }

                playerComponent?.setResParam(param)
                LogUtil.log("setAeTextConfig", it.property!!.text)
            }
        }
    }

    /**
     * Always sends one audio param, even for a null config: layerId falls back to 0, and an
     * unresolved path is sent as an empty string.
     */
    override fun setMusicConfig(musicConfig: IMusicConfig?) {
        val path = resolveMusicPath(musicConfig?.filePath)
        val audioParam = SPAudioParam()
        audioParam.layerId = musicConfig?.layerId ?: 0
        audioParam.path = path ?: ""
        LogUtil.log("setBgMusicConfig path:", path)
        playerComponent?.setResParam(audioParam)
    }

    /**
     * Mirrors setStickers for dynamic text elements: clears both lists, then reserves one player
     * layer id per element in list order.
     */
    override fun setTextElements(list: List<TextElement>) {
        dynamicTextLayerIds.clear()
        dynamicTexts.clear()
        dynamicTexts.addAll(list)
        for (i in 0 until dynamicTexts.size) {
            playerComponent?.createLayerId(7)?.let {
                dynamicTextLayerIds.add(it)
            }
        }
    }

    fun getContext(): Context? {
        return context
    }
}
