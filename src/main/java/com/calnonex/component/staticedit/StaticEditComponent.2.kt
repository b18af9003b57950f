package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.graphics.Point
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.base.utils.FileUtils
import com.calnonex.component.base.utils.FontUtils
import com.calnonex.component.staticedit.bean.LayerImageData
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.RefType
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter
import com.calnonex.component.staticedit.extension.startFontDownload
import com.calnonex.component.staticedit.param.EditParamManager
import com.calnonex.component.staticedit.view.RectView
import com.calnonex.component.staticedit.view.StaticModelRootView
import java.io.File

/**
 * Implements the per-feature edit interfaces, so their shared state such as paramCenter and
 * rootView lives in this one object.
 */
class StaticEditComponent : IStaticEditComponent, StaticModelRootView.RootViewCallback,
    StrokeEditInterface,
    FilterEditInterface,
    DoubleExposEditInterface,
    STEditInterface,
    CutoutEditInterface,
    BgEditInterface,
    BokehEditInterface,
    BlurEditInterface,
    TextEditInterface,
    FloatEditInterface,
    SplitColorEditInterface,
    VideoSegmentInterface,
    TencentFaceDriverEditInterface,
    AIGCEditInterface {

    internal val logTag = StaticEditComponent::class.java.simpleName
    private val editParamStore: EditProcessor = EditProcessor()

    // 画布尺寸
    private var canvasSize: Point? = null


    val paramCenter: EditParamManager = EditParamManager()

    override var editCallback: IStaticEditCallback? = null

    private var layerCount = 0
    private var currentIndex = 0
    private var layerCount2 = 0
    private var layout: Layout? = null
    private var musicConfig: IMusicConfig? = null
    private var stickerConfigs: List<IStickerConfig>? = null
    private var enabled = false
    var counter = 0
    private var lifetime: Long = 0
    override var rootView: StaticModelRootView? = null
    private var rectView: RectView? = null

    /**
     * Runs finishBlock once, after every text layer and AE_FT font has been found locally or its
     * download has called back. If there are no fonts it runs at once.
     */
    private fun initFontType(layout: Layout, finishBlock: (()-> Unit)?) {
        var count = 0
        layout.layers.forEach { layer ->
            // 统计文本图层数量
            if (layer.type == "text" ||
                layer.type == "dyText" ||
                layer.type == "textEdit"
            ) {
                count +=1
            }
        }
        // Each AE_FT entry adds one to the count, on top of the text layers counted above.
        if (!layout.AE_FT.isNullOrEmpty() && layout.AE_FT.size > 0) {
            count += layout.AE_FT.size
        }

        // 每读完一个字体计数减一,读取全部完成调用block
        if (count == 0) {
            finishBlock?.invoke()
            LogUtil.debug("count", "sync:finishBlock")
            return
        }
        // 异步下载字体，完成全部下载执行finishBlock
        layout.layers.forEach { layer ->
            // 判断是否有文本并且是否包含网络字体
            if (layer.type == "text" ||
                layer.type == "dyText" ||
                layer.type == "textEdit"
            ) {
                val fontJsonName =
                    if (layer.type == "text" || layer.type == "dyText") {
                        // text and dyText layers must carry text_info, and textEdit layers must
                        // carry property, or the !! throws.
                        layer.text_info!!.font_name
                    } else if (layer.type == "textEdit") {
                        layer.property!!.typeface
                    } else {
                        ""
                    }

                // A null result means the font is not available locally, so it is downloaded.
                // Otherwise it counts as loaded at once.
                val res =
                    FontUtils.createTypeface(
                        context!!,
                        fontJsonName
                    )
                if (res == null) { // 不存在
                    startFontDownload(
                        ComponentFactory.instance.getStaticEditComponent()
                            ?.getTaskUid(layer.id),
                        ResType.FONT,
                        fontJsonName
                    ) { _, _ ->
                        count -= 1
                        if (count == 0) {
                            finishBlock?.invoke()
                            LogUtil.debug("count", "sync:finishBlock")
                        }
                    }
                } else {
                    count -= 1
                    if (count == 0) {
                        finishBlock?.invoke()
                        LogUtil.debug("count", "sync:finishBlock")
                    }
                }
            }
        }
        // AE_FT fonts are keyed for download by their index rather than a layer id.
        layout.AE_FT?.forEach { typeface ->
            val fontJsonName = typeface.typeface
            val fontName = fontJsonName.toString()
            val res =
                FontUtils.createTypeface(
                    context!!,
                    fontName
                )
            if (res == null) { // 不存在
                startFontDownload(
                    ComponentFactory.instance.getStaticEditComponent()
                        ?.getTaskUid(typeface.index.toString()),
                    ResType.FONT,
                    fontName
                ) { _, _ ->
                    count -= 1
                    if (count == 0) {
                        finishBlock?.invoke()
                        LogUtil.debug("count", "sync:finishBlock")
                    }
                }
            } else {
                count -= 1
                if (count == 0) {
                    finishBlock?.invoke()
                    LogUtil.debug("count", "sync:finishBlock")
                }
            }
        }
    }


    /**
     * Returns true only when a new root view was made. Any old one is released first. Edit, size
     * and listener settings are applied on every call.
     */
    private fun updateRootView(): Boolean {
        val config = config2 ?: return false
        val isCreate =
            if (config.isResetStaticRootView || rootView == null) {
                rootView?.release()
                rootView = StaticModelRootView(config.context)
                true
            } else false
        rootView?.editable = config.canTouch
        rootView?.viewWidth = config.viewWith.toInt()
        rootView?.viewHeight = config.viewHeight.toInt()
        rootView?.editUIListener = this
        return isCreate
    }

    /**
     * Returns null when there is no config, when compose.json cannot be read, or when it fails to
     * parse.
     */
    private fun loadComposeBean(tid: String?, isAlbum: Boolean = false): ComposeBean? {
        config2 ?: return null
        val jsonStr = FileUtils.readJson(
            config2!!.context,
            "$tid/compose.json", isAlbum
        ) ?: return null
        return try {
            Gson().fromJson(jsonStr, ComposeBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun loadLayout(tid: String?, isAlbum: Boolean = false): Layout? {
        config2 ?: return null
        val jsonStr = FileUtils.readJson(
            config2!!.context,
            "$tid/layout.json", isAlbum
        )
        return try {
            // Layout has interface-typed fields, and Gson cannot build interfaces without these
            // adapters. A null jsonStr parses to null.
            GsonBuilder().run {
                registerTypeAdapter(IRef::class.java, RefTypeAdapter())
                registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
                registerTypeAdapter(ITextInfo::class.java, TextInfoTypeAdapter())
                registerTypeAdapter(IProperty::class.java, PropertyTypeAdapter())
                create()
            }.fromJson(jsonStr, Layout::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A saved thumb.png takes priority. Otherwise the layer's bitmap is merged with a FLOAT layer
     * it references through a transition ref.
     */
    private fun loadFloatThumbnail(layerId: String?): Bitmap? {
            val cellView = rootView!!.findCellView(layerId)
            val path = "${config2!!.rootPath}/${cellView!!.layer.path}/thumb.png"
            val file = File(path)
            if (file.exists()) {
                Log.d(logTag, "读取Float层缩略图：$path")
                return BitmapUtils.decodeBitmap(
                    cellView.context.applicationContext,
                    path,
                    true
                )
            }
            val p2Bitmap = cellView.p2Bitmap ?: return null
            var resultBitmap: Bitmap? = null

            // Each merge starts again from p2Bitmap, so with several matching FLOAT refs only the
            // last one is kept.
            cellView.layer.refs.forEach {
                // 拿图片层的引用找到Float层ID
                if (it.type != RefType.REF_TRANSITION.string) {
                    return@forEach
                }

                val compareView = rootView?.findCellView(it.id)
                if (compareView != null && compareView.viewType == CellTypeEnum.FLOAT.viewType) {
                    val bitmap2 = compareView.p2Bitmap ?: return@forEach
                    val mediaBitmap = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    val floatBitmap = bitmap2.copy(Bitmap.Config.ARGB_8888, true)
                    val resultBmp =
                        if (cellView.layerId.toInt() < compareView.layerId.toInt()) {
                            mergeStrokeBitmaps(mediaBitmap, floatBitmap)
                                .copy(Bitmap.Config.ARGB_8888, true)
                        } else {
                            mergeStrokeBitmaps(floatBitmap, mediaBitmap)
                                .copy(Bitmap.Config.ARGB_8888, true)
                        }
                    resultBitmap = resultBmp
                    // Only the working copies are recycled. p2Bitmap of either view is left
                    // untouched.
                    BitmapUtils.recycleBitmaps(mediaBitmap, floatBitmap)
                }
            }
            // The result is always a separate bitmap from cellView.p2Bitmap.
            return resultBitmap ?: p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
    }

    private fun buildImageLayerData(layerId: String?): ILayerImageData {
            val targetView = rootView!!.findCellView(layerId)!!

            val layerImageData = LayerImageData().apply {
                this.layerId = targetView.layerId
                isMedia = targetView.layer.type == "media"
                start = targetView.layer.start
                duration = targetView.layer.duration
                viewType = targetView.viewType
            }

            // A BG layer with no image falls back to its "image" refs. A null ref id is added as
            // "".
            if (!layerImageData.hasImage && targetView.viewType == CellTypeEnum.BG.viewType) {
                targetView.layer.refs.forEach { ref ->
                    if (ref.type == "image") {
                        layerImageData.addImageRef(ref.id ?: "")
                    }
                }
            }
            return layerImageData
    }

    private fun buildCopyLayerData(layerId: String?): ILayerImageData {
            val targetView = rootView!!.findCellView(layerId)!!
            val layerImageData = LayerImageData().apply {
                this.layerId = targetView.layerId
                isMedia = targetView.layer.type == "media"
                start = targetView.layer.start
                duration = targetView.layer.duration
                viewType = targetView.viewType
            }

            // Same fallback as for BG layers, applied to COPY layers.
            if (!layerImageData.hasImage && targetView.viewType == CellTypeEnum.COPY.viewType) {
                targetView.layer.refs.forEach { ref ->
                    if (ref.type == "image") {
                        layerImageData.addImageRef(ref.id ?: "")
                    }
                }
            }
            return layerImageData
    }

    private fun buildFloatLayerData(targetView: IStaticCellView): ILayerImageData {
            val layerImageData = LayerImageData().apply {
                this.layerId = targetView.layerId
                isMedia = targetView.layer.type == "media"
                start = targetView.layer.start
                duration = targetView.layer.duration
                viewType = targetView.viewType
            }
            // Any ref that resolves to a FLOAT view counts here, whatever the ref's type.
            targetView.layer.refs.forEach { ref ->
                val compareView =
                    rootView?.findCellView(ref.id)
                if (compareView != null && compareView.viewType == CellTypeEnum.FLOAT.viewType) {
                    layerImageData.addImageRef(compareView.layerId)
                }
            }
            return layerImageData
    }

    private fun buildLayerData(targetView: IStaticCellView): ILayerImageData {
            val layerImageData = LayerImageData().apply {
                this.layerId = targetView.layerId
                isMedia = targetView.layer.type == "media"
                start = targetView.layer.start
                duration = targetView.layer.duration
                viewType = targetView.viewType
            }
            return layerImageData
    }

    /**
     * Only layerCount is reset. currentIndex and layerCount2 carry over from earlier calls.
     */
    private fun classifyLayers(layers: List<ILayer>): Unit {
        layerCount = 0
        for (i in 0 until layers.size) {
            layerCount += 1
            // Only layers with editable == 1 and type "media" move currentIndex. A null refs list
            // counts as having no refs.
            if (layers.get(i).editable == 1 && layers.get(i).type == "media") {
                currentIndex += 1
            } else {
                val hasRef = layers.get(i).refs?.isNotEmpty() ?: false
                if (hasRef) {
                    layerCount2 += 1
                }
            }

            // currentIndex is raised before this check. So the first editable media layer already
            // falls in the else branch, and it is skipped there because it is media.
            if (currentIndex < 1) {
                belowMediaLayerIds.add(layers.get(i).id)
            } else {
                // Past the first editable media layer, only non-media layer ids are collected.
                if (layers.get(i).type != "media") layerIds.add(layers.get(i).id)
            }
        }
    }

    // 通知当前选中的可编辑媒体图层被点击
    override fun onMediaLayerClick(elementId: String?) {
        // The elementId argument is not used. The callback gets the root view's current element,
        // and nothing is sent when that is null.
        rootView?.currentElementId?.let { currentElementId ->
            editCallback?.editAbleMediaLayerClicked(currentElementId)
        }
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    // 保存图层的引擎图，路径为空时在基础目录下新建
    fun saveEngineBitmap(p2Bmp: Bitmap, cellView: IStaticCellView, overlayBmp: Bitmap?) {
        // Nothing is saved when there is no config.
        if (config2 == null) return
        val dir = baseDir
        val editParam = paramCenter.getLayerEditParam(cellView.layerId)
        val layerId = cellView.layerId
        var enginePath = editParam.enginePath
        LogUtil.debug("edit_param", "start save layer:$layerId ${cellView.viewType}`s engine bmp")
        LogUtil.debug("edit_param", "current enginePath path = $enginePath")
        // An existing enginePath is reused, so later saves overwrite the same file. A new name is
        // timestamped only the first time.
        if (enginePath.isEmpty()) {
            enginePath = dir + "engine_thumb_" + System.currentTimeMillis() + ".png"
            LogUtil.debug("edit_param", "layer $layerId ${cellView.viewType}`s engine bmp path: $enginePath")
        }
        val engineBmp =
            if (overlayBmp != null && !overlayBmp.isRecycled) mergeStrokeBitmaps(p2Bmp, overlayBmp) else p2Bmp
        // Double slashes are collapsed only for the write. The stored enginePath keeps the string
        // as built.
        saveBitmap(enginePath.replace("//", "/"), engineBmp)
        cellView.engineImgPath = enginePath
        editParam.enginePath = enginePath
        LogUtil.debug("edit_param", "finish save layer:$layerId ${cellView.viewType}`s engine bmp")
    }

}
