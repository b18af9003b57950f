package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonParseException
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.EnumComponentType
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.edit.param.CartoonEditParams
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.staticedit.extension.initTouchView
import com.calnonex.component.staticedit.extension.processEffectStartByLayerId
import com.calnonex.component.staticedit.extension.recoverFromLastEditState
import com.calnonex.component.staticedit.extension.dispatchParamEdit
import com.calnonex.component.staticedit.view.EditTouchView
import com.calnonex.component.staticedit.view.RectView
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.calnonex.component.staticedit.view.StaticModelRootView
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class StaticEditComponent : IStaticEditComponent,
    StaticModelRootView.RootViewCallback, StrokeEditInterface, FilterEditInterface,
    DoubleExposEditInterface, STEditInterface, CutoutEditInterface, BgEditInterface,
    BokehEditInterface, BlurEditInterface, TextEditInterface, FloatEditInterface,
    SplitColorEditInterface, VideoSegmentInterface, TencentFaceDriverEditInterface,
    AIGCEditInterface {

    /**
     * These lateinit fields must be assigned before first use; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var logTag: String

    private var context: Context? = null

    private var touchView: EditTouchView? = null

    private var rectView: RectView? = null

    private var rootView: StaticModelRootView? = null

    private var editCallback: IStaticEditCallback? = null

    private var recoverCallback: ((Boolean) -> Unit)? = null

    private var currentLayerId: String? = null

    private lateinit var belowMediaLayerIds: List<String>
    private lateinit var paramEditCallbacks: CopyOnWriteArrayList<IParamEditCallback>

    private lateinit var editParamStore: EditProcessor

    private lateinit var taskUidMap: ConcurrentHashMap<String, String>

    private var counter: Int = 0 // 当前元素生效的编辑数 包括模型

    override fun getTargetMediaLayerData(layerId: String): List<ILayerImageData> {
        val resultList = arrayListOf<ILayerImageData>()
        // With no model cells, an empty list is returned without looking up the layer.
        if (rootView?.getModelCells().isNullOrEmpty()) {
            return resultList
        }

        val target = rootView?.findModelCell(layerId) ?: return resultList
        // Only FRONT cells produce data; the front layer comes first, followed by its FLOAT
        // translation layers.
        if (target.viewType == CellTypeEnum.FRONT.viewType) {
            resultList.add(buildLayerData(target))
            val translationTypeLayerIds = target.getTranslationTypeLayerIds()
            translationTypeLayerIds.forEach {
                val targetCell = rootView?.findModelCell(it) ?: return@forEach
                if (targetCell.viewType == CellTypeEnum.FLOAT.viewType) {
                    val layerData = buildFloatLayerData(targetCell)
                    // 如果组合贴图里面 已经选中了这个layer，则不需要再添加了。
                    if (layerData.referenceId == "" || resultList.none { it.id == layerData.referenceId }) {
                        resultList.add(layerData)
                    }
                }
            }
        }
        return resultList
    }

    override fun getTaskUid(layerId: String): String? {
        if (getConfig2() != null) {
            LogUtil.debug(logTag, "getTaskUid:${taskUidMap[getConfig2()!!.templateId + layerId]}")
            // The key is the template id and the layer id joined with no separator, e.g. "t1" +
            // "L2" gives "t1L2". Null is returned when there is no config or no entry for that
            // key.
            return taskUidMap[getConfig2()!!.templateId + layerId]
        }
        return null
    }


    override fun getTemplateUnsupportedFeature(layerId: String): List<EnumComponentType> {
        val mutableListOf = mutableListOf<EnumComponentType>()
        val target = rootView?.findModelCell(layerId) ?: return emptyList()

        if (target.viewType == CellTypeEnum.FRONT.viewType) {
            // Both flags come only from the translation-type layer views of the front cell.
            var isHaveBgOrBlur = false
            var isHaveCopyOrBlur = false
            // 查找是否包含 BG 图层以及是否包含 COPY 图层
            target.getTranslationTypeLayerViews().forEach {
                if (it.viewType == CellTypeEnum.BG.viewType) {
                    isHaveBgOrBlur = true
                }
                if (it.viewType == CellTypeEnum.COPY.viewType) {
                    isHaveCopyOrBlur = true
                }
            }
            // blend 为 0 并且 不存在 BG 图层 添加不支持背景和模糊
            if (target.getLayer().blend == 0 && !isHaveBgOrBlur) {
                mutableListOf.add(EnumComponentType.BACKGROUND)
                mutableListOf.add(EnumComponentType.BLUR)
            }
            // 如果存在 BG 或 COPY 图层 添加不支持的漫画/性别/年龄编辑
            if (isHaveBgOrBlur || isHaveCopyOrBlur) {
                mutableListOf.apply {
                    add(EnumComponentType.CARTOON3D)
                    add(EnumComponentType.GENDERCHANGE)
                    add(EnumComponentType.AGECHANGE)
                }
            }
        }
        return mutableListOf
    }

    override fun getTextLayerData(): List<Any> {
        return getTextEditItems()
    }

    override fun getVideoSegmentParam(layerId: String): CartoonEditParams {
        return getVideoSegmentEditParam(layerId)
    }

    override fun getRootView(): StaticModelRootView? {
        return rootView
    }

    override fun getBelowMediaLayerIds(): List<String> {
        return belowMediaLayerIds
    }

    override fun getContext(): Context? {
        return context
    }

    override fun refreshLayerRect(rect: Rect, rotateCenter: Int, rotate: Float, clipSize: Int) {
        rectView?.let {
            it.setRotate(rotate)
            it.setRotateCenter(rotateCenter)
            // A non-zero clipSize gives a square clipSize by clipSize clip; zero resets the clip.
            if (clipSize != 0) it.setClipRect(clipSize, clipSize) else it.setClipRect()
            it.setRect(rect)
        }
    }

    override fun getEditCallback(): IStaticEditCallback? {
        return editCallback
    }

    override fun initManualStaticEditView(
        staticEditViewContainer: ViewGroup,
        staticEditTouchViewContainer: ViewGroup,
        selectedRectContainer: ViewGroup
    ) {
        // Requires the root view and the config to be set already; otherwise this throws.
        val staticModelRootView = rootView!!
        val context = getConfig2()!!.context
        // The size is taken from the container as it is now; a container not yet laid out gives
        // zero width and height.
        val lp =
            ViewGroup.LayoutParams(staticEditViewContainer.width, staticEditViewContainer.height)
        if (staticModelRootView.parent != null) {
            // A view that still has a parent cannot be added to another container, so it is
            // detached from its previous parent first.
            val rootView = staticModelRootView.parent as ViewGroup
            rootView.removeView(staticModelRootView)
        }
        staticEditViewContainer.addView(staticModelRootView, lp)
        staticModelRootView.setOnClickListener(null)
        staticModelRootView.requestLayout()
        initTouchView(staticEditTouchViewContainer, context)
        // A new RectView replaces the field on each call; before the first call, refreshLayerRect
        // does nothing.
        selectedRectContainer.addView(RectView(context).also { rectView = it })
    }

    override fun hideLayers(excludeLayerId: String) {
        if (rootView == null) return
        rootView!!.getModelCells().forEach {
            // Assumes every model cell is a StaticModelCellView; any other type fails the cast.
            val staticModelCellView = it as StaticModelCellView
            if (it.layerId == excludeLayerId) {
                staticModelCellView.visibility = View.VISIBLE
            } else {
                staticModelCellView.visibility = View.INVISIBLE
            }
        }
    }

    override fun hideLayersExcludeRefLayers(excludeLayerId: String) {
        val target = rootView?.findModelCell(excludeLayerId) ?: return
        val translationIds = mutableListOf<String>()
        translationIds.apply {
            addAll(target.getImgTypeLayerIds())
            addAll(target.getTranslationTypeLayerIds())
        }
        rootView!!.getModelCells().forEach {
            val staticModelCellView = it as StaticModelCellView
            // The COPY check comes first, so COPY cells stay hidden even when listed among the
            // reference ids or matching the excluded id.
            if (it.viewType == CellTypeEnum.COPY.viewType) {
                staticModelCellView.visibility = View.INVISIBLE
            } else if (translationIds.contains(it.layerId) || it.layerId == excludeLayerId) {
                staticModelCellView.visibility = View.VISIBLE
            } else {
                staticModelCellView.visibility = View.INVISIBLE
            }
        }
    }

    override fun hideTargetLayer(layerId: String) {
        if (rootView == null) return
        (getCellViewViaLayerId(layerId) as StaticModelCellView?)?.visibility = View.INVISIBLE
    }

    override fun isAdjustChanged(): Boolean {
        return touchView?.isAdjustChanged() ?: false
    }

    override fun setCurrentLayerId2(layerId: String?) {
        currentLayerId = layerId
    }

    override fun isAboveMediaLayer(layerId: String): Boolean {
        return getLayerIds().contains(layerId)
    }

    override fun isBelowMediaLayer(layerId: String): Boolean {
        return belowMediaLayerIds.contains(layerId)
    }

    // 按类名加载类，找不到时抛出 JSON 解析异常
    fun classForName(className: String): Class<*> {
        return try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            // Rethrown as a Gson parse error so the caller sees a failed parse; only the message
            // is carried over, not the original exception as cause.
            throw JsonParseException(e.message)
        }
    }

    override fun isAIGCAction(action: IAction): Boolean {
        // Both conditions must hold: a cloud-algorithm action whose style is "aiGenerate".
        return action.type == ActionType.CLOUDALGO.type && action.style == "aiGenerate"
    }

    override fun keepBmpEdit(layerId: String) {
        getLayerKey(layerId)
        val type = getEditParamManager().getActionType(layerId)
        val editParam = getEditParamManager().getLayerEditParam(layerId)
        val cellView = getCellViewViaLayerId(layerId)
        if (cellView != null) {
            editParam.setLocalImageSrcPath(cellView.getStaticElement().localImageSrcPath ?: "")
            if (cellView.viewType == CellTypeEnum.FRONT.viewType) {
                // The counter is the number of image-type layer views, plus one when the cell is
                // not in that list itself. For example, two views not including the cell give 3.
                var size = cellView.getImgTypeLayerViews().size
                // 自身不在图片图层列表中时也计入
                if (!cellView.getImgTypeLayerViews().contains(cellView)) {
                    size++
                }
                // Only FRONT cells update the counter; for other cells it keeps its previous
                // value.
                counter = size
                Log.d("edit_param", "keepBmpEdit takeEffectCount = $size")
            }
        }
        // Dispatched even when no cell view matches the layer id.
        dispatchParamEdit(layerId, type)
    }

    fun getParamEditCallbacks(): CopyOnWriteArrayList<IParamEditCallback> {
        return paramEditCallbacks
    }

    fun getLogTag(): String {
        return logTag
    }

    override fun processEffectByLayerId(layerId: String, callback: ((Boolean) -> Unit)?) {
        processEffectStartByLayerId(layerId, callback)
    }

    fun getCounter(): Int {
        return counter
    }

    fun setRecoverCallback(callback: ((Boolean) -> Unit)?) {
        recoverCallback = callback
    }

    override fun recoverBmpFromLastEditParam(layerId: String) {
        recoverFromLastEditState(layerId)
    }

    override fun recoverEditParamsFromJson(editPath: String, actionPath: String) {
        // Edit params are restored before actions.
        getEditParamManager().restoreEditParams(editPath)
        getEditParamManager().restoreActions(actionPath)
    }

    override fun recoverTextEffectFile(
        config: IDynamicTextConfig?,
        targetConfig: IDynamicTextConfig?,
        callback: ((Boolean) -> Unit)?
    ) {
        if (getConfig2() != null && config != null && targetConfig != null) {
            restoreTextEffectFile(config, targetConfig) { callback?.invoke(it) }
            return
        }
        // When there is no config or either text config is missing, nothing is restored and the
        // callback still reports true.
        callback?.invoke(true)
    }

}
