package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.component.edit.param.BokehEditParam2
import com.calnonex.component.base.component.edit.param.BlurEditParams
import com.calnonex.component.base.component.edit.param.DoubleExposureEditParam
import com.calnonex.component.base.component.edit.param.FaceEditParams
import com.calnonex.component.base.component.edit.param.FilterEditParam
import com.calnonex.component.base.component.edit.param.FilterEditParams
import com.calnonex.component.base.component.edit.param.EditParamBase
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.ILayerModel
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.static_edit.LayerRatiosSize
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextElement2
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.bean.LayerModel
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.extension.loadLayerP2_1Bitmap
import com.calnonex.component.staticedit.extension.myStoryConfig
import com.calnonex.component.staticedit.extension.staticEditStoryConfig
import com.calnonex.component.staticedit.view.RectView
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.calnonex.component.staticedit.view.StaticModelRootView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StaticEditComponent : IStaticEditComponent, StaticModelRootView.RootViewCallback, StrokeEditInterface,
    FilterEditInterface, DoubleExposEditInterface, STEditInterface, CutoutEditInterface, BgEditInterface,
    BokehEditInterface, BlurEditInterface, TextEditInterface, FloatEditInterface, SplitColorEditInterface,
    VideoSegmentInterface, TencentFaceDriverEditInterface, AIGCEditInterface {

    // static 数据
    private var layout: Layout? = null
    private var canvasSize: Point? = null
    private var lifetime = 0L
    private var layerCount = 0

    private var onePixelGroup: ViewGroup? = null

    private var dynamicTextConfigs: List<IDynamicTextConfig>? = null

    // 运行态
    private var enabled = false

    // view
    private lateinit var rectView: RectView

    // stickers
    private var stickerConfigs: List<IStickerConfig>? = null

    // Result
    private val actionResults: MutableMap<String, List<ActionResult>> = mutableMapOf()

    override fun getStaticEditView(): View? {
        return rootView
    }

    override fun getStaticEditStoryConfig(): IStoryConfig? {
        return staticEditStoryConfig(this)
    }

    override fun getLayoutRatios(
        context: Context,
        layoutPath: String,
        asyncFetch: Boolean,
        finishBlock: (layerRatios: List<LayerRatiosSize>) -> Unit
    ) {
        // Runs on GlobalScope's default dispatcher, so finishBlock is not called on the main
        // thread. Any failure, including a null layout, is only printed, and finishBlock is then
        // never called.
        GlobalScope.launch {
            try {
                val layout = StaticConfig.getLayout(context, layoutPath, asyncFetch)!!

                val layerRatiosSizes = ArrayList<LayerRatiosSize>()

                layout.layers.forEach { layer ->
                    val ratios = LayerRatiosSize(layer.layerId)
                    ratios.width = layer.layerRatios2D.width.toFloat()
                    ratios.height = layer.layerRatios2D.height.toFloat()
                    ratios.x = layer.layerRatios2D.x.toFloat()
                    ratios.y = layer.layerRatios2D.y.toFloat()
                    ratios.type = layer.type

                    layerRatiosSizes.add(ratios)
                }

                finishBlock(layerRatiosSizes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getLayerRatios(): MutableMap<String, Point> {
        // Throws if there is no root view. Sizes are the measured pixel sizes of media cells,
        // which stay 0x0 until the view has been laid out.
        val cellViews = rootView!!.getModelCells()

        val ratios = mutableMapOf<String, Point>()
        cellViews.forEach { cellView ->
            if (cellView.layer.type == "media") {
                // Media cells must be StaticModelCellView here; any other IStaticCellView would
                // throw ClassCastException.
                val cell: FrameLayout = cellView as StaticModelCellView

                ratios[cellView.getLayerId()] = Point(cell.width, cell.height)
            }
        }

        return ratios
    }

    override fun getEnabledLayers(): List<ILayer> {
        // A float cell with no translation layer ids is always enabled. A cell with such ids is
        // enabled only if its own layerId is in getLayerIds().
        val autoTranslateLayerIds = mutableSetOf<String>()
        rootView?.floatMediaCells?.forEach { cell ->
            if (cell.translationTypeLayerIds.isNullOrEmpty()) {
                autoTranslateLayerIds.add(cell.layerId)
            } else {
                val layerId = cell.layerId
                if (getLayerIds().contains(layerId)) {
                    autoTranslateLayerIds.add(cell.layerId)
                }
            }
        }

        val layerList = mutableListOf<ILayer>()

        // 取前后景
        rootView?.modelCells?.forEach { cell ->
            val layer = cell.layer
            // Output follows modelCells order. FRONT layers are always included, FLOAT layers only
            // when enabled above, and every other type is left out.
            if (cell.getViewType() == CellTypeEnum.FRONT.viewType) {
                layerList.add(layer)
            } else if (cell.getViewType() == CellTypeEnum.FLOAT.viewType) {
                // 取浮雕
                val floatCell = cell
                if (autoTranslateLayerIds.contains(floatCell.layerId)) {
                    layerList.add(layer)
                }
            }
        }

        return layerList
    }

    override fun getCutoutOrginEditParam(layerId: String) =
        getCutoutTarget(layerId)

    override fun getMediaImageLayers(): List<ILayerModel> {
        val layerList = mutableListOf<ILayerModel>()
        rootView?.modelCells?.forEach { cell ->
            val cellInfo = cell.getStaticElement()
            // Only media layers flagged editable == 1 are listed.
            if (cellInfo.getEditbale() == 1) {
                if (cell.layer.type == "media") {
                    val layerModel = LayerModel(cellInfo.getLayerId()!!)
                    layerModel.layerSrcPath = cellInfo.getLocalImageSrcPath()
                    layerModel.layerPath = cellInfo.getLocalImageTargetPath()
                    // The thumbnail is an immutable ARGB_8888 copy, so the layer model does not
                    // share the cell's front bitmap.
                    layerModel.thumbBitmap = cell.getFrontBitmap().copy(Bitmap.Config.ARGB_8888, false)
                    layerList.add(layerModel)
                }
            }
        }

        return layerList
    }

    override fun getMediaLayerBitmapWithBlend(layerId: String): Bitmap? {
        val layerView = rootView?.getCellView(layerId) ?: return null

        // Works on mutable copies so the cell's own bitmaps are never changed. The caller owns the
        // returned bitmap; every copy that is not returned is recycled below.
        val resultBitmap = layerView.getP2Bitmap()?.copy(Bitmap.Config.ARGB_8888, true)

        val finalOut: Bitmap?

        // 不需要 bmp3
        val isBlend = layerView.isBlend
        // Blend layers return only the P2 copy, with no base or P2.1 merged in.
        if (isBlend) {
            finalOut = resultBitmap
        } else {
            val imgTypeLayerIds = layerView.imgTypeLayerIds
            // The base is the P2 of the last image-type layer in imgTypeLayerIds.
            var prevBmp = if (!imgTypeLayerIds.isNullOrEmpty()) {
                rootView?.getCellView(imgTypeLayerIds.last())
                    ?.getP2Bitmap()?.copy(Bitmap.Config.ARGB_8888, true)
            } else {
                null
            }

            // 尺寸与 p2 不一致时丢弃
            if (prevBmp != null && resultBitmap != null &&
                (prevBmp.width != resultBitmap.width || prevBmp.height != resultBitmap.height)
            ) {
                prevBmp.recycle()
                prevBmp = null
            }

            val p21Bitmap = getLayerP2_1BmpViaId(layerView.layerId)?.copy(Bitmap.Config.ARGB_8888, true)

            // Priority: base and P2.1 give a three-way blend; base alone or P2.1 alone is merged
            // under the P2 copy; with neither, the P2 copy is returned as is, which may be null.
            finalOut = when {
                prevBmp != null -> {
                    if (p21Bitmap != null) {
                        val blendBitmaps =
                            blendBitmaps(prevBmp, p21Bitmap, resultBitmap)

                        blendBitmaps
                    } else {
                        val blendBitmaps = mergeStrokeBitmaps(prevBmp, resultBitmap)

                        blendBitmaps
                    }
                }

                p21Bitmap != null -> {
                    val blendBitmaps = mergeStrokeBitmaps(p21Bitmap, resultBitmap)

                    blendBitmaps
                }

                else -> {
                    resultBitmap
                }
            }

            // 如果不等于结果，回收自己制作的 bitmap
            if (finalOut != p21Bitmap) {
                BitmapUtils.recycle(p21Bitmap)
            }

            if (finalOut != prevBmp && prevBmp != null && !prevBmp.isRecycled) {
                BitmapUtils.recycle(prevBmp)
            }
        }

        // Also reached for blend layers, where the result is the P2 copy itself and is kept.
        if (finalOut != resultBitmap) {
            BitmapUtils.recycle(resultBitmap)
        }

        return finalOut
    }

    override fun getLayerBitmapRect(layerId: String): Rect? {
        val cellView = (rootView ?: return null).getCellView(layerId)
        val imageView = cellView?.frontStaticImageView
        val value = Rect()
        val location = IntArray(2)
        imageView?.getLocationOnScreen(location)

        val point = Point()
        val point2 = Point()
        // A missing cell or image view gives an empty rect at (0,0) rather than null. Null is
        // returned only when there is no root view.
        if (imageView != null) {
            point.x = imageView.width
            point.y = imageView.height
        } else {
            point.x = 0
            point.y = 0
        }

        if (imageView != null) {
            // Width and height include the view's scale, truncated to Int. For example, a 400x300
            // view at scale 1.5 gives a 600x450 rect starting at its screen location.
            point2.x = (imageView.scaleX * point.x).toInt()
            point2.y = (imageView.scaleY * point.y).toInt()
        } else {
            point2.x = 0
            point2.y = 0
        }

        value.set(location[0], location[1], location[0] + point2.x, location[1] + point2.y)

        return value
    }

    override fun getDyTextViewConfigsForPreview(): List<IDynamicTextConfig>? {
        return getTextConfigList()
    }

    // 获取屏幕上当前编辑 layer 位置
    override fun getLayerScreenRect(layerId: String): Rect? {
        val root = rootView ?: return null
        val cellView = root.getCellView(root.getCurrentElementId())
        val location = IntArray(2)
        if (cellView == null) return null

        // Unlike getLayerBitmapRect, this uses the cell's unscaled size.
        cellView.getLocationOnScreen(location)
        val rect = Rect(
                location[0], location[1], location[0] + cellView.width,
                location[1] + cellView.height
        )

        return rect
    }

    override fun getLayers(): List<ILayer> {
        return layout!!.layers
    }

    override fun getCutoutEditParam(layerId: String): BlurEditParams? {
        return getCutoutParam(layerId)
    }

    override fun getBokehEditParam(layerId: String): BokehEditParam2? {
        return getBokehParam(layerId)
    }

    override fun getCanvasSize() = canvasSize

    override fun getStEditParam(layerId: String): FilterEditParams? {
        return getStEditParam2(layerId)
    }

    override fun getFilterEditParam(layerId: String, forCover: Boolean): FilterEditParam? {
        return getFilterEditParam2(layerId, forCover)
    }

    override fun getDoubleExposureEditParam(layerId: String): DoubleExposureEditParam? {
        return getDoubleExposParam(layerId)
    }

    override fun getStrokeEditParam(layerId: String): EditParamBase? {
        return getStrokeEditParam2(layerId)
    }

    override fun getSplitColorParam(layerId: String): FaceEditParams? {
        return getSplitColorParam2(layerId)
    }

    override fun getLayerActionsResultList(layerId: String): List<ActionResult> {
        // An unknown id gets a new empty list each time; nothing is stored in actionResults.
        return if (actionResults.containsKey(layerId)) {
            actionResults[layerId]!!
        } else {
            ArrayList()
        }
    }

    override fun getLayerActionsState(layerId: String): Boolean {
        // No recorded results, or an empty list, counts as success. A single failed action makes
        // this false.
        val resultList = actionResults[layerId] ?: return true
        return !resultList.any { !it.success }
    }

    override fun getCurrentEditCellView(): IStaticCellView? {
        val root = rootView ?: return null

        return root.getCellView(root.getCurrentElementId())
    }

    override fun getCurrentLayerId(): String? {
        return rootView?.getCurrentElementId()
    }

    override fun getModelDuration(): Long = lifetime

    override fun getCellViewViaLayerId(layerId: String): IStaticCellView? {
        return rootView?.getCellView(layerId)
    }

    override fun getDynamicTextConfig(): List<IDynamicTextConfig>? {
        return getDynamicTextConfigs()
    }

    override fun getDyTextViewsViaLayerId(layerId: String): TextElement2? {
        return getTextParam(layerId)
    }

    override fun getDynamicTextConfigs(): List<IDynamicTextConfig>? {
        return dynamicTextConfigs
    }

    override fun getMyStoryConfig(): IStoryConfig? {
        return myStoryConfig(this)
    }

    override fun getLayerData(): List<ILayerImageData> {
        val layerList = mutableListOf<ILayerImageData>()

        if (null == rootView) return layerList

        rootView?.run {
            getModelCells().forEach { cell ->
                val layerId = cell.layerId
                // P2.1 图片
                if (layerId.contains("_ref")) {
                    return@forEach
                }
                if (cell.getViewType() == CellTypeEnum.FRONT.viewType) {
                    // Each entry is inserted at index 0, so the list ends up in reverse cell
                    // order.
                    layerList.add(0, buildLayerData(cell))
                } else if (this@StaticEditComponent.getRootView()!!.getLayoutVersion() < 1.9f) {
                    if (cell.getViewType() == CellTypeEnum.BG.viewType)
                        layerList.add(0, buildImageLayerData(layerId))
                } else if (cell.getViewType() == CellTypeEnum.COPY.viewType) {
                    layerList.add(0, buildCopyLayerData(layerId))
                }
            }
        }

        return layerList
    }

    override fun getLayerP2_1BmpViaId(layerId: String): Bitmap? {
        // Throws if the component has no context.
        val bitmap = loadLayerP2_1Bitmap(this, getContext()!!, layerId)
        LogUtil.d("edit_param", " finish get p2_1Bitmap")
        return bitmap
    }

    override fun getEditableMediaId(): List<String> {
        val result: MutableList<String> = ArrayList()
        rootView?.getModelCells()?.forEach {
            if (it.getStaticElement().getType() == "media" &&
                    it.getStaticElement().getEditbale() == 1) {
                // Cells with a null layer id are skipped rather than added.
                result.add(it.getStaticElement().getLayerId() ?: return@forEach)
            }
        }

        return result
    }

    override fun getLayerBitmapForManualEdit(layerId: String): Bitmap? {
        // Throws if the root view or the cell for layerId is missing.
        val layerView = rootView!!.getCellView(layerId)!!
        // Blend layers edit a copy of P2.1. Other layers need at least one image-type layer, and
        // merge copies of its last P2 with this layer's P2. Any missing bitmap gives null.
        if (layerView.isBlend) {
            val bmp = getLayerP2_1BmpViaId(layerView.layerId) ?: return null
            return bmp.copy(Bitmap.Config.ARGB_8888, true)
        } else {
            val stickerLayerIds = layerView.imgTypeLayerViews
            return if (stickerLayerIds.isEmpty()) {
                null
            } else {
                val preBmp = stickerLayerIds.last().p2Bitmap ?: return null
                val postP2Bmp = layerView.p2Bitmap ?: return null
                mergeStrokeBitmaps(
                        preBmp.copy(Bitmap.Config.ARGB_8888, true),
                        postP2Bmp.copy(Bitmap.Config.ARGB_8888, true)
                )
            }
        }
    }

    override fun getLayerCount() = layerCount

    override fun getMediaImageCount(): Int {
        val imgLayers = mutableListOf<ILayer>()
        rootView?.getModelCells()?.forEach {
            if (it.getStaticElement().getEditbale() == 1 && it.layer.type == "media") {
                imgLayers.add(it.layer)
            }
        }

        return imgLayers.size
    }

    override fun getLayerBitmap(layerId: String, layerWidth: Int, layerHeight: Int): Bitmap? {
        val layerView = rootView?.getCellView(layerId)
        if (null == layerView) {
            return null
        }

        var bmpSrc: Bitmap? = null

        // FLOAT cells use their thumbnail, FRONT cells the blended media bitmap, and all others a
        // mutable copy of P2.
        bmpSrc = if (layerView.getViewType() == CellTypeEnum.FLOAT.viewType) {
            loadFloatThumbnail(layerId)
        } else if (layerView.getViewType() == CellTypeEnum.FRONT.viewType) {
            getMediaLayerBitmapWithBlend(layerId)
        } else {
            layerView.p2Bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        }

        if (null == bmpSrc) return null
        // Both sizes must be positive to scale; otherwise the source is returned unscaled. After
        // scaling, the source goes back to bmpPool and only the scaled bitmap is returned.
        if (layerWidth > 0 && layerHeight > 0) {
            // 图层尺寸缩放
            val newBMP = BitmapUtils.scaleBitmap(bmpSrc, layerWidth, layerHeight)
            bmpPool.recycleBitmap(bmpSrc)
            return newBMP
        } else {
            return bmpSrc
        }

    }

    override fun getStickerConfig(): List<IStickerConfig>? {
        return stickerConfigs
    }

    override fun getOnePixelGroup(): ViewGroup? {
        return this.onePixelGroup
    }

    override fun getEditBitmap(width: Int, height: Int): Bitmap? {
        rootView?.let {
            // 截图前隐藏未填充的副本、背景和前景图层
            it.getModelCells().forEach { cell ->
                val cellView = cell as StaticModelCellView
                if (cellView.getViewType() == CellTypeEnum.COPY.viewType ||
                        cellView.getViewType() == CellTypeEnum.BG.viewType ||
                        cellView.getViewType() == CellTypeEnum.FRONT.viewType) {
                    if (!cellView.isViewFilled) cellView.visibility = View.INVISIBLE
                }
            }
            val bitmap = BitmapUtils.getViewBitmap(it)

            // Every unfilled cell is made VISIBLE again, whatever its type or its visibility
            // before the capture.
            it.getModelCells().forEach { cell ->
                val cellView = cell as StaticModelCellView
                if (!cellView.isViewFilled) cellView.visibility = View.VISIBLE
            }

            if (width > 0 && height > 0) {
                return null
            } else {
                return bitmap
            }
        } ?: return null
    }

    override fun getConfig(): IStaticEditConfig? {
        return config2
    }
}
