package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.graphics.Point
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.param.EditParamManager
import com.calnonex.component.staticedit.view.RectView
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.calnonex.component.staticedit.view.StaticModelRootView
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch

class StaticEditComponent : IStaticEditComponent, FilterEditInterface,
    CutoutEditInterface, STEditInterface, AIGCEditInterface,
    StaticModelRootView.RootViewCallback, StrokeEditInterface, DoubleExposEditInterface,
    BgEditInterface, BokehEditInterface, BlurEditInterface, SplitColorEditInterface,
    TextEditInterface, VideoSegmentInterface, TencentFaceDriverEditInterface, FloatEditInterface {

    lateinit var rectView: RectView
    lateinit var layout: Layout
    override lateinit var coroutineScope: CoroutineScope
    private var config: IStaticEditConfig? = null

    private var onInit: Int = 0

    var callback: (() -> Unit)? = null
    var displayCallback: ((Boolean) -> Unit)? = null

    override lateinit var paramCenter: EditParamManager

    lateinit var actionResults: MutableMap<String, List<ActionResult?>?>
    lateinit var actionStates: ConcurrentHashMap<String, Boolean>
    private lateinit var cachedPaths: MutableList<String>
    private lateinit var belowMediaLayerIds: MutableList<String>
    lateinit var indexMap: MutableMap<String, Int>
    lateinit var actionTypes: MutableList<ActionType>
    var layerCount2: Int = 0
    private lateinit var currentLayerId: String
    private lateinit var paramEditCallbacks: CopyOnWriteArrayList<IParamEditCallback>
    override lateinit var dynamicTextConfigMap: MutableMap<String, IDynamicTextConfig>
    private var enabled: Boolean = false

    private var canvasSize: Point? = null

    lateinit var coroutineDispatcher: ExecutorCoroutineDispatcher
    lateinit var executor: ExecutorService

    private lateinit var taskUidMap: ConcurrentHashMap<String, String>

    private lateinit var editParamStore: EditProcessor

    /**
     * Applies one bitmap as the P2_1 image of every BG layer in the cell. It does nothing if the
     * cell has no image layers, there is no config, or the bitmap is already recycled.
     */
    fun syncBgLayerP2(cell: IStaticCellView, p2Bitmap: Bitmap, isSync: Boolean) {
        val layerViews = cell.getImgTypeLayerViews()
        if (layerViews.isNullOrEmpty() || config == null || p2Bitmap.isRecycled) return
        // A single mutable ARGB_8888 copy is shared by all BG layers and the queued coroutines, so
        // the caller's bitmap can be recycled afterwards.
        val copy = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
        for (i in (layerViews.indices)) {
            val layerView = layerViews[i]
            val layerId = layerView.getLayerId()
            val viewType = layerView.getViewType()
            if (viewType == CellTypeEnum.BG.viewType) {
                val paramEdit = paramCenter.getLayerEditParam(layerId)
                var p2BitmapPath: String = paramEdit.getP2_1Path()
                val baseDir = getCacheDir()
                run {
                    // Stories opened from My Story always get a new cache path, replacing any
                    // stored one. Other sources keep their stored path and only get a new one when
                    // it is empty.
                    if (config?.isFromMyStory == true) {
                        p2BitmapPath = baseDir + "thumb_valid_p2_1_" + (System.currentTimeMillis() + 10) + ".png"
                        paramEdit.setP2_1Path(p2BitmapPath)
                        return@run
                    }
                    if (p2BitmapPath.isEmpty()) {
                        p2BitmapPath = baseDir + "thumb_valid_p2_1_" + (System.currentTimeMillis() + 10) + ".png"
                        paramEdit.setP2_1Path(p2BitmapPath)
                    }
                }
                paramEdit.setP2_1Bitmap(copy)
                // Layers that need their bitmap edit kept are re-edited right away and skip both
                // the view update and the coroutine.
                if (paramCenter.needKeepBmpEdit(layerId)) {
                    keepBmpEdit(layerId)
                    continue
                }
                layerView.setP2Bitmap(copy)
                // This returns from the whole method, so BG layers later in the list are left
                // untouched.
                if (config == null) return
                // In sync mode the coroutine sets the view bitmap a second time before re-running
                // the edit. Otherwise it only restores the path and re-runs the edit.
                if (isSync) {
                    coroutineScope.launch {
                        if (p2BitmapPath.isNotEmpty()) {
                            paramEdit.setP2_1Path(p2BitmapPath)
                        }
                        layerView.setP2Bitmap(copy)
                        keepBmpEdit(layerId)
                    }
                } else {
                    coroutineScope.launch {
                        if (p2BitmapPath.isNotEmpty()) {
                            paramEdit.setP2_1Path(p2BitmapPath)
                        }
                        keepBmpEdit(layerId)
                    }
                }

            }
        }
    }

    /**
     * Deletes the COPY and BG cells found among this cell's image layers, together with their
     * params. It then deletes the cell itself. The param for layerId is removed even when no cell
     * view is found.
     */
    fun removeLayer(layerId: String) {
        //是复制层 将所有带有该id的生成物都删掉
        val cellView = getCellViewViaLayerId(layerId)
        cellView?.let {
            val layerViews = it.getImgTypeLayerViews()
            for (layerView in layerViews) {
                val getViewViaLayerId = getCellViewViaLayerId(layerView.getLayerId())
                if (getViewViaLayerId != null && (getViewViaLayerId.getViewType() == CellTypeEnum.COPY.viewType || getViewViaLayerId.getViewType() == CellTypeEnum.BG.viewType)) {
                    getViewViaLayerId.onDelete()
                    paramCenter.removeParam(layerView.getLayerId())
                }
            }
        }
        cellView?.onDelete()
        paramCenter.removeParam(layerId)

    }

    // 是否是故事类型的模板
    fun isStoryTemplate(): Boolean {
        // Category 100 marks a story template. A missing config gives false.
        return config != null && config?.tCategory == 100
    }

    /**
     * Prefixes the layer id with the template id, e.g. "T1" + "L2" gives "T1L2". Without a config
     * the id is returned unchanged.
     */
    fun getTemplateLayerId(layerId: String): String {
        val staticConfig = config ?: return layerId
        return staticConfig.templateId + layerId
    }

    override fun getSavePath(): String {
        return currentLayerId
    }

    override fun getConfig(): IStaticEditConfig? {
        return config
    }

    override fun getEditParamStore(): EditProcessor {
        return editParamStore
    }

    override fun getBelowMediaLayerIds(): List<String> {
        return belowMediaLayerIds
    }

    // 把滤镜、多重曝光、分色组件暂停并挂到一个 1x1 的容器上
    fun releaseActionComponents(cellView: IStaticCellView) {
        val actions = cellView.getLayer().getActions() ?: return
        for (action in actions) {
            val type = action.type
            if (type != ActionType.SPLITCOLORS.type && action.type != ActionType.MULTIEXP.type
                && action.type != ActionType.FILTER.type && action.type != ActionType.FILTER_BUILT_IN.type
            ) {
                continue
            }
            // The cast throws if the cell is not a StaticModelCellView.
            val layout: FrameLayout = cellView as StaticModelCellView
            val onePixelFrame: FrameLayout
            // With no grandparent, the frame from the config is used, and both the config and its
            // onePixelFrame must be non-null. Otherwise a new 1x1 frame is added to the cell for
            // each matching action.
            if (layout.parent.parent == null) {
                onePixelFrame = config!!.onePixelFrame!!
            } else {
                onePixelFrame = FrameLayout(cellView.getContext())
                val params = ViewGroup.LayoutParams(1, 1)
                onePixelFrame.layoutParams = params
                layout.addView(onePixelFrame, params)
            }
            if (action.type == ActionType.MULTIEXP.type) {
                val multiExpComponent = ComponentFactory.instance.getMultiExpComponent()
                multiExpComponent?.onPause()
                multiExpComponent?.clearRes()
                multiExpComponent?.cancelEdit()
                multiExpComponent?.setShowContainer(onePixelFrame, true, null)
                continue
            }
            if (action.type != ActionType.FILTER.type && action.type != ActionType.FILTER_BUILT_IN.type) {
                if (action.type == ActionType.SPLITCOLORS.type) {
                    val splitColorsComponent = ComponentFactory.instance.getSplitColorsComponent()
                    splitColorsComponent?.onPause()
                    splitColorsComponent?.clearRes()
                    splitColorsComponent?.cancelEdit()
                    splitColorsComponent?.setShowContainer(onePixelFrame, true, null)
                }
                continue
            }
            val filterComponent = ComponentFactory.instance.getFilterComponent()
            filterComponent?.onPause()
            filterComponent?.clearRes()
            filterComponent?.cancelEdit()
            filterComponent?.setShowContainer(onePixelFrame, true)
        }
    }

    override fun onClickEmptyCell(layerId: String?) {
        layerId?.let { editCallback?.clickEmptyCellToAddImg(it) }
    }

    override fun addDyTextLayer(
        needCache: Boolean,
        textConfig: IDynamicTextConfig,
        callback: ((String) -> Unit)?
    ) {
        val textPath = textConfig.effectPath?.substringAfterLast("/")
        // Reports "-1" when there is no text, config or root view. On success the callback
        // receives the new layer id.
        if (textConfig.text.isNullOrEmpty() || config == null || rootView == null) {
            callback?.invoke("-1")
            return
        }
        val layerId = rootView!!.generateLayerId()
        addTextLayer(needCache, layerId, textPath, layout, textConfig) {
            callback?.invoke(layerId)
        }
    }

    /**
     * Requires a non-null config. Entries from other templates are dropped first, so only the
     * current template keeps task ids. E.g. template "T1", layer "L2" at 1000 ms stores the key
     * "T1L2" with the value "T1L21000".
     */
    fun generateTaskUid(layerId: String): String? {
        // 清理无效的 taskId
        cleanUpTaskUids()

        // 为 layerId 生成新的 taskId，并存储到 taskUidMap 中
        taskUidMap[getTemplateLayerId(layerId)] = config!!.templateId + layerId + System.currentTimeMillis()

        LogUtil.log("task_tag", "generateTaskUid:${taskUidMap[getTemplateLayerId(layerId)]}")

        return taskUidMap[getTemplateLayerId(layerId)]
    }

    /**
     * With no config, nothing is removed. Keys not starting with the current template id are
     * removed through the iterator.
     */
    private fun cleanUpTaskUids() {
        // 遍历 taskUidMap，移除不属于当前模板的 taskId
        val iterator = taskUidMap.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            config?.let { config ->

                if (!entry.key.startsWith(config.templateId)) {
                    iterator.remove()
                }
            }
        }
    }

    fun isSpecialCategory(): Boolean {
        // Categories 80 to 89 inclusive count as special. A missing config gives false.
        return config != null && ((config?.tCategory ?: 0) in 80..89)
    }


}
