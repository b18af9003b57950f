/*
 * Drives the editing of one static template at a time. setConfig stores the config and starts
 * initCondition, which copies the template into its working folder, rebuilds the root view, reads
 * layout.json and compose.json (or a saved story), sorts the layers around the first editable
 * media layer, waits until the needed fonts are available and only then builds the cell views and
 * reports conditionReady. Each per-layer edit reads its input from paramCenter or the cell view
 * and runs under the layer's current task uid. When the result comes back with that same uid, the
 * edit asks paramCenter for the following action and dispatches it. generateTaskUid replaces a
 * layer's uid, so any result still in flight for that layer is treated as stale; rootView,
 * paramCenter, taskUidMap and actionResults are the state the edit methods share.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.Color
import android.graphics.Point
import android.view.ViewGroup
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.listener.StatusListener
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.base.utils.FileUtil
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.param.BmpEditImpl
import com.calnonex.component.staticedit.param.EditParamManager
import com.calnonex.component.staticedit.param.LayerEditParam
import com.calnonex.component.staticedit.view.EditTouchView
import com.calnonex.component.staticedit.view.RectView
import com.calnonex.component.staticedit.view.StaticModelRootView
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.staticedit.extension.storyGson
import com.calnonex.component.staticedit.view.OriginPointUpdater
import com.calnonex.text.component.widget.DynamicTextView
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.base.utils.FileUtils
import com.calnonex.component.base.utils.FontUtils
import com.calnonex.component.staticedit.bean.LayerImageData
import com.calnonex.component.staticedit.bean.RefType
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.StaticConstraintTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.StaticConstraintDetailTypeAdapter
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail
import com.calnonex.component.staticedit.extension.loadResource
import android.widget.FrameLayout
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.component.edit.param.BitmapEditParam
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.StaticEditError
import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.staticedit.extension.checkAutoActions
import com.calnonex.component.staticedit.extension.dispatchParamEdit
import com.calnonex.component.staticedit.extension.dispatchParamEditNoIO
import com.calnonex.component.staticedit.extension.notifyEditError
import com.calnonex.component.staticedit.extension.startAutoProcessEffect
import android.text.TextUtils
import com.calnonex.component.base.ComponentConstants
import com.calnonex.component.base.bmppool.BitmapPool
import com.calnonex.component.base.component.edit.param.BgEditParam
import com.calnonex.component.base.component.static_edit.FloatSource
import com.calnonex.component.base.component.static_edit.icellview.ITypeface
import com.calnonex.component.base.component.text.AeTextView
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.StaticElement
import android.graphics.Rect
import android.view.View
import com.calnonex.component.base.component.edit.param.BokehEditParam2
import com.calnonex.component.base.component.edit.param.BlurEditParams
import com.calnonex.component.base.component.edit.param.DoubleExposureEditParam
import com.calnonex.component.base.component.edit.param.FaceEditParams
import com.calnonex.component.base.component.edit.param.FilterEditParam
import com.calnonex.component.base.component.edit.param.FilterEditParams
import com.calnonex.component.base.component.edit.param.EditParamBase
import com.calnonex.component.base.component.static_edit.ILayerModel
import com.calnonex.component.base.component.static_edit.LayerRatiosSize
import com.calnonex.component.base.component.text.TextElement
import com.calnonex.component.staticedit.bean.LayerModel
import com.calnonex.component.staticedit.extension.loadLayerP2_1Bitmap
import com.calnonex.component.staticedit.extension.myStoryConfig
import com.calnonex.component.staticedit.extension.staticEditStoryConfig
import kotlinx.coroutines.GlobalScope
import com.google.gson.JsonParseException
import com.calnonex.component.base.EnumComponentType
import com.calnonex.component.base.component.edit.param.CartoonEditParams
import com.calnonex.component.staticedit.extension.startProcessEffectByLayerId
import com.lanrovo.facedetect.FaceDetectEngine
import com.calnonex.component.base.res.Res
import com.calnonex.component.staticedit.extension.createAction
import com.calnonex.component.staticedit.extension.getLayerResults
import com.calnonex.component.staticedit.extension.isFaceRequiredType
import com.calnonex.component.staticedit.extension.isNotParamAction
import com.calnonex.component.staticedit.extension.handleAction
import com.calnonex.component.base.component.edit.SplitColorEditParam
import com.calnonex.component.base.component.edit.param.BokehEditParams
import com.calnonex.component.base.component.stroke.StrokeResultInfo
import com.calnonex.component.staticedit.extension.saveStoryConfig
import com.calnonex.component.staticedit.extension.MY_STORY_FILE
import java.io.IOException
import com.calnonex.component.base.LayerData
import com.calnonex.component.base.component.stroke.StrokeType
import com.calnonex.component.staticedit.extension.toActionType
import android.annotation.SuppressLint
import com.calnonex.component.base.component.static_edit.BitmapType
import com.calnonex.component.staticedit.extension.dispatchEditResult
import com.calnonex.component.staticedit.extension.dispatchEditResultNoIO

/**
 * 组件入口,直接使用的工程
 *
 * Implements the per-feature edit interfaces, so their shared state such as paramCenter and
 * rootView lives in this one object.
 *
 * Edit entry point for static template layers. Per-layer state lives in paramCenter, and each
 * finished edit looks up the layer's next action and dispatches it, so single edits form a chain.
 *
 * Starts AIGC actions and stroke edits, background changes, text updates, and the selected-layer
 * handling that refreshes cell views and the touch and rect overlays.
 *
 * Root of a static template edit: holds the touch and rect views, context, enabled flag, finish
 * callback and edit config. Each edit feature's behaviour comes from the default methods of its
 * *EditInterface, and the overrides below only forward to one named interface.
 */
class StaticEditComponent : IStaticEditComponent,
    StaticModelRootView.RootViewCallback,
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
    private var stickerConfigs: List<IStickerConfig>? = null
    private var musicConfig: IMusicConfig? = null
    private var musicOffset: Long = 0L
    private var editableMediaCount: Int = 0
    private var mediaCount: Int = 0
    private var maxMaterialCnt: Int = 0
    /**
     * Counts the editable media layers classifyLayers has passed so far. While it is still 0, each
     * layer read goes to belowMediaLayerIds. Once it is 1 or more, the non-media layers go to
     * layerIds.
     */
    private var currentIndex: Int = 0
    private var layout: Layout? = null
    private var rectView: RectView? = null
    internal var context: Context? = null
    private var hasInit: Boolean = false
    private var editFinishCallback: ((Boolean) -> Unit)? = null
    private var onInitFinish: (() -> Unit)? = null
    /**
     * Background colour of the root view. initCondition sets it through setCellIndex from the
     * layout's bg_color (0 when that is empty) and then applies it with setBackgroundColor.
     */
    private var bgColor: Int = 0
    private var statusListener: StatusListener? = null
    private var containerView: ViewGroup? = null
    // One config, set by setEditConfig and read through config and getConfig().
    @get:JvmName("configOrNull")
    val config: IStaticEditConfig? get() = editConfig
    private var editCallback: IStaticEditCallback? = null
    private var initJob: Job? = null
    internal var rootView: StaticModelRootView? = null
    internal val logTag = "StaticEditComponent"
    /**
     * Coroutines launched here run on the main dispatcher, so the initialisation steps and the
     * callbacks routed through scope touch views on the main thread. getCoroutineScope returns
     * this same scope.
     */
    internal var scope: CoroutineScope = MainScope()
    override fun getCoroutineScope(): CoroutineScope = scope
    private var dynamicTextConfigs: MutableList<IDynamicTextConfig> = ArrayList()
    /**
     * Index of dynamicTextConfigs by layer id. setTextConfig, addTextLayer and updateTextLayer
     * update it alongside the list; setDyTextConfigs replaces only the list.
     */
    private var dynamicTextConfigMap: MutableMap<String, IDynamicTextConfig> = LinkedHashMap()
    private var canvasSize: Point = Point()
    /**
     * Ids of the layers that come before the first editable media layer in layout order.
     * classifyLayers fills it, initCondition clears it before a new load, and isBelowMediaLayer
     * tests against it.
     */
    private var belowMediaLayerIds: MutableList<String> = ArrayList()
    /**
     * Ids of the non-media layers at or after the first editable media layer; isAboveMediaLayer
     * and getEnabledLayers read it.
     */
    private var layerIds: MutableList<String> = ArrayList()
    /**
     * Set by setCurrentLayerId2 and returned by getSavePath. It is separate from the root view's
     * currentElementId, which setCurrentLayerId changes.
     */
    private var currentLayerId: String = ""
    private val bmpEdit: EditProcessor = BmpEditImpl()
    /**
     * Cached thread pool for background work; setExecutorService can swap in another one.
     */
    internal var executor: ExecutorService = Executors.newCachedThreadPool()
    /**
     * Results recorded per layer id. getActionState, getLayerActionsResultList and
     * getLayerActionsState read it, and LinkedHashMap keeps the layers in insertion order.
     */
    internal var actionResults: MutableMap<String, MutableList<ActionResult>> = LinkedHashMap()
    internal var processingMap: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
    /**
     * For each layer, the number of actions retryActions scheduled to run again.
     */
    internal var layerIndexMap: MutableMap<String, Int> = LinkedHashMap()
    private var layerPathMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    /**
     * Action types that have been started, kept free of duplicates by startAIGCByJobId, so that
     * clearResForDefaultAction can release the component behind each one.
     */
    internal var actionTypes: MutableList<ActionType> = ArrayList()
    /**
     * Listeners for parameter edits. The copy-on-write list lets a listener be added or removed
     * while another thread walks it; clearSource empties it.
     */
    private val paramEditCallbacks = CopyOnWriteArrayList<IParamEditCallback>()

    /**
     * A dedicated single-thread dispatcher, created on first access only because of by lazy.
     */
    private val counterContext: ExecutorCoroutineDispatcher by lazy { newSingleThreadContext("CounterContext") }

    /**
     * Turns each layer of type audio into a new music config that replaces the previous one, so
     * with two audio layers only the last is kept. The non-null assertion on musicComponent throws
     * when the factory has no music component.
     */
    private fun parseMusicLayers(
        config: IStaticEditConfig,
        composeBean: ComposeBean?
    ) {
        composeBean?.run {
            layers.forEach {
                if (it.type == "audio") {
                    musicConfig = ComponentFactory.getInstance().musicComponent!!.newMusicConfig()
                    val musicConfig = musicConfig ?: return@forEach
                    musicConfig.filePath = it.path
                    // The file name is whatever follows the last dot, with any slashes removed;
                    // for example, a path music/bg.mp3 gives mp3.
                    musicConfig.filename = it.path.substringAfterLast(".").replace("/", "")
                    if (!File(musicConfig.filePath).exists()) {
                        // A path that does not exist as given is treated as relative to the source
                        // root. The two strings are concatenated without inserting a separator.
                        musicConfig.filePath = config.getSourceRootPath() + it.path
                    }
                }
            }
        }

    }

    /**
     * Stops and clears the shared component that serves the given action type. Segments are
     * cleared, filter components are paused, released and reset, and blur also covers bokeh
     * through one cancel. Multi-exposure and split colour are paused before being released or
     * cancelled. Types not listed here, and null, fall into the empty branch.
     */
    private fun releaseActionResources(actionType: ActionType?) {
        LogUtil.logD(logTag, "actionType ${actionType != null}")
        when (actionType) {
            ActionType.SEGMENT -> {
                ComponentFactory.getInstance().segmentComponent?.clearSegments()
            }

            ActionType.FILTER, ActionType.FILTER_BUILT_IN -> {
                val filterCom = ComponentFactory.getInstance().filterComponent
                filterCom?.apply {
                    this.onPause()
                    this.releaseFilter()
                    this.resetFilter()
                }

            }

            ActionType.BLUR, ActionType.BOKEH -> {
                ComponentFactory.getInstance().blurComponent?.cancel()
            }

            ActionType.MULTIEXP -> {
                val multiEx = ComponentFactory.getInstance().multiExpComponent
                multiEx?.apply {
                    this.onPause()
                    this.releaseMultiExp()
                    this.release()
                }

            }

            ActionType.SPLITCOLORS -> {
                val splitColorsCom = ComponentFactory.getInstance().splitColorsComponent
                splitColorsCom?.apply {
                    this.onPause()
                    this.clearListener()
                    this.cancel()
                }

            }

            else -> {

            }
        }
    }

    /**
     * What runs once the template's fonts are ready: builds a cell for each picture layer of the
     * layout on the root view (when it was made anew or holds none), reads the template's music and
     * tells the screen that the template is ready.
     */
    private fun initConditionLayerCallback(
        config: IStaticEditConfig,
        needGen: Ref.BooleanRef,
        composeBean: ComposeBean?,
        elements: List<IStaticElement>? = null
    ): () -> Unit = {
        scope.launch {
            val root = rootView
            // Cells are built when this initialisation created the root view or when the root
            // holds no cells yet. A reused root that already has cells keeps them unchanged.
            if (root != null && (needGen.element || root.modelCells.isEmpty())) {
                // Audio layers get no cell, because parseMusicLayers turns them into the music
                // config. A story element with the same layer id is reused. Otherwise a new
                // StaticElement is filled from the layer, with layerPath joined as rootPath,
                // separator and path, or left empty when the layer has no path.
                layout?.layers.orEmpty().filter { it.type != "audio" }.forEach { layer ->
                    val element = elements?.firstOrNull { it.getLayerId() == layer.id } ?: StaticElement().apply {
                        setLayerId(layer.id)
                        setType(layer.type)
                        this.layer = layer
                        editbale = layer.editable
                        rootPath = config.rootPath
                        layerPath = layer.path?.let { config.rootPath + File.separator + it } ?: ""
                        localImageTargetPath = layerPath
                    }
                    // prepareCellView is called on the new cell before applyElement fills it with
                    // the element's data.
                    val cell = StaticModelCellView(config.context, element)
                    root.prepareCellView(cell)
                    cell.applyElement(element, null)
                }
            }
            // Music is read once the cell loop has run. Then hasInit is set, and conditionReady
            // and onInitFinish fire in that order, all inside this main-scope coroutine.
            parseMusicLayers(config, composeBean)
            hasInit = true
            editCallback?.conditionReady()
            onInitFinish?.invoke()
        }
    }

    /** Copies the template's files from its source folder into the working folder; false when that fails. */
    private fun copyStrokeFile(sourceRoot: String, rootPath: String): Boolean {
        // Copying a folder onto itself is skipped. When both paths resolve to the same canonical
        // path, the template is already in place and the result is true.
        if (File(sourceRoot).canonicalPath == File(rootPath).canonicalPath) return true
        return try {
            // copyRecursively overwrites existing files and returns true when it finishes. Any
            // exception it throws becomes false, which makes initCondition stop.
            File(sourceRoot).copyRecursively(File(rootPath), overwrite = true)
        } catch (e: Exception) {
            false
        }
    }

    private fun initCondition() {
        // The whole load runs as one coroutine in scope, with its Job kept in initJob. Steps that
        // read files are sent to Dispatchers.IO and awaited.
        initJob = scope.launch {
            val cacheConfig = config ?: return@launch
            // 清空缓存目录
            if (File(cacheConfig.getSourceRootPath()).canonicalPath != File(cacheConfig.getRootPath()).canonicalPath) FileUtil.clearDir(File(cacheConfig.getRootPath()))
// step0:拷贝文件
            val result: Boolean = copyStrokeFile(cacheConfig.getSourceRootPath(), cacheConfig.getRootPath())
            // A failed copy ends the load here, before the root view is touched, so hasInit is not
            // set and no conditionReady is sent.
            if (!result) {
                return@launch
            }
// step1:更新root_view
            updateRootView()
// step2:清理数据
            stickerConfigs = null
            // Values from an earlier template are cleared so that the layer lists and counts built
            // below start empty.
            dynamicTextConfigs.clear()
            musicConfig = null
            editableMediaCount = 0
            mediaCount = 0
            getBelowMediaLayerIds().clear()
            layerIds.clear()
            // The root view is told whether the template's files need decoding, from the config's
            // isDecryt flag.
            getRootView()?.setNeedDec(cacheConfig.isDecryt())
// step3:读取layer配置等
            if (!cacheConfig.isFromMyStory()) {
                //图集,读取本地的layer配置等
                val layersBeanDeferred  = async(Dispatchers.IO) { loadLayout(cacheConfig.rootPath) }
                // layout.json and compose.json are read at the same time on the IO dispatcher. The
                // layout is awaited first because every later step needs it.
                val composeBeanDeferred  = async(Dispatchers.IO) { loadComposeBean(cacheConfig.rootPath) }
                layout = layersBeanDeferred.await()
                // Without a layout nothing is built and the coroutine ends; the compose read
                // started above is left to finish on its own.
                if (layout == null) {
                    return@launch
                }
                // The canvas size and layout version come straight from layout.json. The layout's
                // rootPath is then set to the working folder, so later path joins use the copy and
                // not the source.
                canvasSize = layout!!.canvasSize
                getRootView()?.setLayoutVersion(layout!!.version)
                layout!!.rootPath = cacheConfig.rootPath
                classifyLayers(layout!!.layers)
                // The config is read again because clearSource can set it to null while the IO
                // reads ran; in that case loading stops here.
                if (config == null) {
                    return@launch
                }
                // needGen becomes true only when the root view is still missing at this point and
                // updateRootView creates it. The font callback then builds cells for that new
                // view.
                val needGen = Ref.BooleanRef()
                if (getRootView() == null) {
                    needGen.element = updateRootView()
                }
                // The compose description is awaited only now, after the layers are classified,
                // and is handed to the font callback, which reads the music from it.
                val composeBean: ComposeBean? = composeBeanDeferred.await()
                // step5: init Font
                initFontType(
                    layout!!, initConditionLayerCallback(cacheConfig, needGen, composeBean)
                )
            } else {
                //我的模版,从story配置中读取
                cacheConfig.setStaticEditStoryPath(
                    cacheConfig.rootPath
                            + File.separator
                            + MY_STORY_FILE
                )
                // The story file is read in a child coroutine on scope's own dispatcher, while the
                // layout and compose reads below go to Dispatchers.IO.
                val storyConfigDeferred = async {
                    readStoryConfig(cacheConfig)
                }


                //step1: 获取story数据
                val storyConfig: IStoryConfig? = storyConfigDeferred.await()
                // Saved elements are pointed at the working folder so that their paths resolve
                // against the copied template.
                storyConfig?.elements?.forEach {
                    it.rootPath = cacheConfig.rootPath
                }
                //step2: story数据赋值到Feature层
                stickerConfigs = storyConfig?.stickerConfigs
                storyConfig?.dynamicTextConfigs?.let {
                    // The story's text configs replace dynamicTextConfigs through an unchecked
                    // cast to a mutable list.
                    setDyTextConfigs(it as MutableList<IDynamicTextConfig>)
                }

                musicConfig = storyConfig?.musicConfig
                // For a story, the layout and compose files come from the story's own folder when
                // it names one, and from the working folder otherwise.
                val layersBeanDeferred  = async(Dispatchers.IO) { layersBeanStoryJob(storyConfig, cacheConfig) }
                val composeBeanDeferred  = async(Dispatchers.IO) { composeBeanStoryJob(storyConfig, cacheConfig) }
                layout = layersBeanDeferred.await()
                if (layout == null) {
                    return@launch
                }
                canvasSize = layout!!.canvasSize
                getRootView()?.setLayoutVersion(layout!!.version)
                val composeBean: ComposeBean? = composeBeanDeferred.await()
                layout!!.rootPath = cacheConfig.rootPath
                classifyLayers(layout!!.layers)
                // The compose lifetime becomes the music offset; it is 0 when there is no compose
                // description.
                musicOffset = composeBean?.lifetime ?: 0L
                // Unlike the template branch, this branch first applies the story's compose
                // description to the layout. The finishing callback builds cells from the story's
                // saved elements.
                composeStoryLayers(layout, storyConfig, composeBean, initConditionCallback(storyConfig, composeBean, cacheConfig))
            }
            // Runs after either branch has started font loading. A bg_color such as #FF0000 is
            // parsed by Color.parseColor into a colour int, and an empty or missing value gives 0.
            // Despite the name setCellIndex, the value ends up in bgColor.
            val curCellIndex = if (layout!!.bg_color.isNullOrEmpty()) 0 else Color.parseColor(layout!!.bg_color)
            setCellIndex(curCellIndex)
            getRootView()?.setBackgroundColor(getBgColor())
        }
    }

    private fun applyMaskBitmap(
        view: IStaticCellView, desBitmap: Bitmap
    ): Bitmap {
        // The layer picture is copied into a mutable ARGB_8888 bitmap, so the caller's bitmap is
        // left as it was. If the copy fails, the original is returned unchanged.
        val resultBitmap = desBitmap.copy(Bitmap.Config.ARGB_8888, true) ?: return desBitmap
        // With no stroke bitmap for the view, the unmasked copy is the result. Otherwise the copy
        // and the stroke bitmap go to BitmapUtils.getDstInBitmap.
        val cacheBitmap = getStrokeBitmap(view) ?: return resultBitmap
        return BitmapUtils.getDstInBitmap(resultBitmap, cacheBitmap)
    }

    /**
     * Holds each layer's edit parameters, paths and bitmaps. The edit methods read their inputs
     * from it and ask it which action comes next.
     */
    override val paramCenter: EditParamManager = EditParamManager()
    /**
     * Layer counts set by classifyLayers. layerCount is the number of layers in the layout;
     * refLayerCount counts layers other than editable media that have refs.
     */
    private var layerCount = 0
    private var refLayerCount = 0
    /**
     * Set from the config's isFromMyStory in setConfig and read through isEnabled.
     */
    private var enabled = false
    /**
     * Number of layer pictures expected to take effect for the current front layer. keepBmpEdit
     * sets it, getCounter reads it, and setConfig resets it to 0.
     */
    var takeEffectCount = 0
    /**
     * Returned by getModelDuration; starts at 0.
     */
    private var lifetime: Long = 0

    private fun initFontType(layout: Layout, finishBlock: (()-> Unit)?) {
        // Counts each font that must be ready before finishBlock may run: one per text, dyText or
        // textEdit layer plus one per AE_FT entry. All counting happens before any font is
        // checked, so a font found locally cannot bring the count to 0 early. For example, two
        // text layers and one AE font give 3. Two local fonts take the count to 1, and the
        // download callback of the third takes it to 0 and runs finishBlock.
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
        if (!layout.AE_FT.isNullOrEmpty() && layout.AE_FT.size > 0) {
            count += layout.AE_FT.size
        }

        // 每读完一个字体计数减一,读取全部完成调用block
        if (count == 0) {
            // With no text layers and no AE fonts, finishBlock runs at once on the calling thread.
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
                // text and dyText layers name their font in text_info.font_name, and textEdit
                // layers in property.typeface. The non-null assertions throw when that part is
                // missing from layout.json.
                val fontJsonName =
                    if (layer.type == "text" || layer.type == "dyText") {
                        layer.text_info!!.font_name
                    } else if (layer.type == "textEdit") {
                        layer.property!!.typeface
                    } else {
                        ""
                    }

                // A null from createTypeface is taken to mean the font is not available yet, so it
                // is fetched as a FONT resource.
                val res =
                    FontUtils.createTypeface(
                        context!!,
                        fontJsonName
                    )
                if (res == null) { // 不存在
                    // The download is tagged with this layer's task uid as known to the factory's
                    // static edit component; that uid can be null when none was generated. The
                    // callback ignores both its arguments, so every call counts the font as done.
                    loadResource(
                        ComponentFactory.instance.staticEditComponent
                            ?.getTaskUid(layer.id),
                        ResType.FONT,
                        fontJsonName ?: ""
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
        // AE fonts go through the same steps, with the typeface's index used in place of a layer
        // id.
        layout.AE_FT?.forEach { typeface ->
            val fontJsonName = typeface.typeface
            val fontName = fontJsonName.toString()
            val res =
                FontUtils.createTypeface(
                    context!!,
                    fontName
                )
            if (res == null) { // 不存在
                loadResource(
                    ComponentFactory.instance.staticEditComponent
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
     * Recreates the root view when the config asks for a reset or none exists, releasing the old
     * one first, and returns whether it did so. Without a config it returns false and leaves the
     * view alone.
     */
    private fun updateRootView(): Boolean {
        val config = this.config ?: return false
        val isCreate =
            if (config.isResetStaticRootView || rootView == null) {
                rootView?.release()
                rootView = StaticModelRootView(config.context)
                true
            } else false
        // The edit flag, size and listener are applied on every call, whether the view is new or
        // not. The sizes are truncated by toInt; for example, a viewWith of 1079.6 becomes 1079.
        rootView?.editable = config.canTouch
        rootView?.viewWidth = config.viewWith.toInt()
        rootView?.viewHeight = config.viewHeight.toInt()
        rootView?.editUIListener = this
        return isCreate
    }

    /**
     * Reads <tid>/compose.json through FileUtils.readJson and parses it with a plain Gson. Returns
     * null when there is no config, the file yields no text, or the JSON does not parse; a parse
     * error is printed.
     */
    private fun loadComposeBean(tid: String?, isAlbum: Boolean = false): ComposeBean? {
        config ?: return null
        val jsonStr = FileUtils.readJson(
            config!!.context,
            "$tid/compose.json", isAlbum
        ) ?: return null
        return try {
            Gson().fromJson(jsonStr, ComposeBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Reads <tid>/layout.json. The type adapters let Gson build concrete objects for fields
     * declared as interfaces, such as IRef and IAction, which Gson cannot instantiate by itself. A
     * null read is passed on, and Gson returns null for a null string, so the caller sees a null
     * layout. A parse error is printed and also gives null.
     */
    private fun loadLayout(tid: String?, isAlbum: Boolean = false): Layout? {
        config ?: return null
        val jsonStr = FileUtils.readJson(
            config!!.context,
            "$tid/layout.json", isAlbum
        )
        return try {
            GsonBuilder().run {
                registerTypeAdapter(IRef::class.java, RefTypeAdapter())
                registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
                registerTypeAdapter(ITextInfo::class.java, TextInfoTypeAdapter())
                registerTypeAdapter(IProperty::class.java, PropertyTypeAdapter())
                registerTypeAdapter(IStaticConstraint::class.java, StaticConstraintTypeAdapter())
                registerTypeAdapter(IStaticConstraintDetail::class.java, StaticConstraintDetailTypeAdapter())
                create()
            }.fromJson(jsonStr, Layout::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Produces a float layer's preview, using a thumb.png in the layer's folder first. Otherwise
     * the cell's P2 picture is merged with the P2 picture of each float cell reached through a
     * transition ref, with the smaller numeric layer id underneath. For example, media id 3 with
     * float id 5 gives merge(media, float). Layer ids must parse as Int. With several such refs
     * only the last merge is returned, and with none a copy of P2 is returned.
     */
    private fun loadFloatThumbnail(layerId: String?): Bitmap? {
            val cellView = rootView!!.findCellView(layerId)
            val path = "${config!!.rootPath}/${cellView!!.layer.path}/thumb.png"
            val file = File(path)
            if (file.exists()) {
                Log.d(logTag, "读取Float层缩略图：$path")
                return BitmapUtils.decodeBitmap(
                    cellView.context.applicationContext,
                    path,
                    true
                )
            }
            // Without a P2 picture in memory there is nothing to build a preview from, so the
            // result is null.
            val p2Bitmap = cellView.p2Bitmap ?: return null
            var resultBitmap: Bitmap? = null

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
                    // The two working copies are recycled, because the merged result was copied
                    // once more before being kept.
                    BitmapUtils.recycleBitmaps(mediaBitmap, floatBitmap)
                }
            }
            return resultBitmap ?: p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
    }

    /**
     * Describes a layer for callers outside the component. For a BG layer, the ids of its image
     * refs are added as image refs, with a missing id becoming an empty string. The non-null
     * assertions throw when the root or the cell is missing.
     */
    private fun buildImageLayerData(layerId: String?): ILayerImageData {
            val targetView = rootView!!.findCellView(layerId)!!

            val layerImageData = LayerImageData().apply {
                this.layerId = targetView.layerId
                isMedia = targetView.layer.type == "media"
                start = targetView.layer.start
                duration = targetView.layer.duration
                viewType = targetView.viewType
            }

            if (!layerImageData.hasImage && targetView.viewType == CellTypeEnum.BG.viewType) {
                targetView.layer.refs.forEach { ref ->
                    if (ref.type == "image") {
                        layerImageData.addImageRef(ref.id ?: "")
                    }
                }
            }
            return layerImageData
    }

    /**
     * Works like buildImageLayerData, but collects the refs of COPY layers.
     */
    private fun buildCopyLayerData(layerId: String?): ILayerImageData {
            val targetView = rootView!!.findCellView(layerId)!!
            val layerImageData = LayerImageData().apply {
                this.layerId = targetView.layerId
                isMedia = targetView.layer.type == "media"
                start = targetView.layer.start
                duration = targetView.layer.duration
                viewType = targetView.viewType
            }

            if (!layerImageData.hasImage && targetView.viewType == CellTypeEnum.COPY.viewType) {
                targetView.layer.refs.forEach { ref ->
                    if (ref.type == "image") {
                        layerImageData.addImageRef(ref.id ?: "")
                    }
                }
            }
            return layerImageData
    }

    /**
     * A float layer's data lists, as image refs, the refs whose cells exist and are FLOAT cells.
     * Refs without a cell are skipped.
     */
    private fun buildFloatLayerData(targetView: IStaticCellView): ILayerImageData {
            val layerImageData = LayerImageData().apply {
                this.layerId = targetView.layerId
                isMedia = targetView.layer.type == "media"
                start = targetView.layer.start
                duration = targetView.layer.duration
                viewType = targetView.viewType
            }
            targetView.layer.refs.forEach { ref ->
                val compareView =
                    rootView?.findCellView(ref.id)
                if (compareView != null && compareView.viewType == CellTypeEnum.FLOAT.viewType) {
                    layerImageData.addImageRef(compareView.layerId)
                }
            }
            return layerImageData
    }

    /**
     * Sets only the base fields, with no refs.
     */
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
     * layerCount and currentIndex are reset. refLayerCount carries over from earlier calls.
     */
    private fun classifyLayers(layers: List<ILayer>): Unit {
        layerCount = 0
        currentIndex = 0
        // For example, with layers [static bg, editable media, text], bg is seen while
        // currentIndex is 0 and goes to belowMediaLayerIds. The media layer raises currentIndex to
        // 1 and, being media, is added to neither list. text then goes to layerIds. A non-editable
        // media layer does not raise currentIndex.
        for (i in 0 until layers.size) {
            layerCount += 1
            if (layers.get(i).editable == 1 && layers.get(i).type == "media") {
                currentIndex += 1
            } else {
                // Only layers that are not editable media count toward refLayerCount, and a null
                // refs list counts as none.
                val hasRef = layers.get(i).refs?.isNotEmpty() ?: false
                if (hasRef) {
                    refLayerCount += 1
                }
            }

            if (currentIndex < 1) {
                belowMediaLayerIds.add(layers.get(i).id)
            } else {
                if (layers.get(i).type != "media") layerIds.add(layers.get(i).id)
            }
        }
    }

    // 通知当前选中的可编辑媒体图层被点击
    override fun onMediaLayerClick(elementId: String?) {
        // The elementId passed in is not used. The id reported is the root view's current element,
        // and nothing is sent while that is null.
        rootView?.currentElementId?.let { currentElementId ->
            editCallback?.editAbleMediaLayerClicked(currentElementId)
        }
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    // 保存图层的引擎图，路径为空时在基础目录下新建
    fun saveEngineBitmap(p2Bmp: Bitmap, cellView: IStaticCellView, overlayBmp: Bitmap?) {
        // Saves the picture the engine uses for this layer and records its path on both the cell
        // and the layer's edit param, so later saves of the same layer write to the same file.
        if (config == null) return
        val dir = getCacheDir()
        val editParam = paramCenter.getLayerEditParam(cellView.layerId)
        val layerId = cellView.layerId
        var enginePath = editParam.enginePath
        LogUtil.debug("edit_param", "start save layer:$layerId ${cellView.viewType}`s engine bmp")
        LogUtil.debug("edit_param", "current enginePath path = $enginePath")
        // A layer without an engine path gets a new file in the cache folder named
        // engine_thumb_<current millis>.png.
        if (enginePath.isEmpty()) {
            enginePath = dir + "engine_thumb_" + System.currentTimeMillis() + ".png"
            LogUtil.debug("edit_param", "layer $layerId ${cellView.viewType}`s engine bmp path: $enginePath")
        }
        // A live overlay is merged over the P2 picture. A null or recycled overlay leaves P2 as
        // the saved picture.
        val engineBmp =
            if (overlayBmp != null && !overlayBmp.isRecycled) mergeStrokeBitmaps(p2Bmp, overlayBmp) else p2Bmp
        // Double slashes in the path are collapsed before writing; for example,
        // cache//engine_thumb_1.png becomes cache/engine_thumb_1.png.
        saveBitmap(engineBmp, enginePath.replace("//", "/"))
        cellView.engineImgPath = enginePath
        editParam.enginePath = enginePath
        LogUtil.debug("edit_param", "finish save layer:$layerId ${cellView.viewType}`s engine bmp")
    }

    private var onInit: Int = 0
    var callback: (() -> Unit)? = null
    var displayCallback: ((Boolean) -> Unit)? = null
    /**
     * lateinit, so reading or writing it before assignment throws
     * UninitializedPropertyAccessException. startAIGCByJobId marks a layer false when its job
     * starts and true when its callback runs.
     */
    lateinit var actionStates: ConcurrentHashMap<String, Boolean>
    private lateinit var cachedPaths: MutableList<String>


    lateinit var coroutineDispatcher: ExecutorCoroutineDispatcher
    /**
     * Maps template id plus layer id to the layer's current task uid. generateTaskUid writes it
     * and getTaskUid reads it; each edit callback compares its own uid with this entry to drop
     * stale results.
     */
    private val taskUidMap = ConcurrentHashMap<String, String>()

    /**
     * Hands the front cell's new P2 picture to each BG view among its image-type layers. One copy
     * is made, and that same bitmap object goes to every BG view and to its edit param.
     */
    fun syncBgLayerP2(cell: IStaticCellView, p2Bitmap: Bitmap, isSync: Boolean) {
        val layerViews = cell.imgTypeLayerViews
        if (layerViews.isNullOrEmpty() || config == null || p2Bitmap.isRecycled) return
        val copy = p2Bitmap.copy(Bitmap.Config.ARGB_8888, true)
        for (i in (layerViews.indices)) {
            val layerView = layerViews[i]
            val layerId = layerView.layerId
            val viewType = layerView.viewType
            if (viewType == CellTypeEnum.BG.viewType) {
                val paramEdit = paramCenter.getLayerEditParam(layerId)
                var p2BitmapPath: String = paramEdit.getP2_1Path()
                val baseDir = getCacheDir()
                run {
                    // Stories always get a fresh P2.1 path. Other templates keep the path they
                    // have and get a new one only when it is empty. New names follow
                    // thumb_valid_p2_1_<millis + 10>.png in the cache folder.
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
                // Layers that paramCenter says must keep their bitmap edit run keepBmpEdit at once
                // and skip the view update below.
                if (paramCenter.needKeepBmpEdit(layerId)) {
                    keepBmpEdit(layerId)
                    continue
                }
                layerView.p2Bitmap = copy
                if (config == null) return
                // Both branches set the path and run keepBmpEdit later on the main scope. With
                // isSync, the view's P2 bitmap is also assigned again inside that coroutine.
                if (isSync) {
                    scope.launch {
                        if (p2BitmapPath.isNotEmpty()) {
                            paramEdit.setP2_1Path(p2BitmapPath)
                        }
                        layerView.p2Bitmap = copy
                        keepBmpEdit(layerId)
                    }
                } else {
                    scope.launch {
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
     * Deletes a layer. COPY and BG cells among the cell's image-type views are deleted first,
     * together with their params, and then the cell itself. The layer's params are removed even
     * when no cell has that id.
     */
    fun removeLayer(layerId: String) {
        //是复制层 将所有带有该id的生成物都删掉
        val cellView = getCellViewViaLayerId(layerId)
        cellView?.let {
            val layerViews = it.imgTypeLayerViews
            for (layerView in layerViews) {
                val getViewViaLayerId = getCellViewViaLayerId(layerView.layerId)
                if (getViewViaLayerId != null && (getViewViaLayerId.viewType == CellTypeEnum.COPY.viewType || getViewViaLayerId.viewType == CellTypeEnum.BG.viewType)) {
                    getViewViaLayerId.onDelete()
                    paramCenter.removeEditParam(layerView.layerId)
                }
            }
        }
        cellView?.onDelete()
        paramCenter.removeEditParam(layerId)

    }

    // 是否是故事类型的模板
    fun isStoryTemplate(): Boolean {
        // Story templates are those whose category is 100.
        return config != null && config?.tCategory == 100
    }

    fun getTemplateLayerId(layerId: String): String {
        // Prefixes the template id with no separator; for example, template T and layer 7 give T7.
        // Without a config, the layer id comes back unchanged.
        val staticConfig = config ?: return layerId
        return staticConfig.templateId + layerId
    }

    override fun getSavePath(): String {
        // Returns currentLayerId as set by setCurrentLayerId2, not a file path.
        return currentLayerId
    }

    override fun getConfig(): IStaticEditConfig? {
        return config
    }

    override fun getEditParamStore(): EditProcessor {
        return bmpEdit
    }

    override fun getBelowMediaLayerIds(): MutableList<String> {
        return belowMediaLayerIds
    }

    // 把滤镜、多重曝光、分色组件暂停并挂到一个 1x1 的容器上
    fun releaseActionComponents(cellView: IStaticCellView) {
        // Only split-colour, multi-exposure and filter actions are handled; a cell without actions
        // returns at once.
        val actions = cellView.layer.actions ?: return
        for (action in actions) {
            val type = action.type
            if (type != ActionType.SPLITCOLORS.type && action.type != ActionType.MULTIEXP.type
                && action.type != ActionType.FILTER.type && action.type != ActionType.FILTER_BUILT_IN.type
            ) {
                continue
            }
            // The cast requires a StaticModelCellView. When the cell has no grandparent view, the
            // config's onePixelFrame hosts the component. Otherwise a new 1×1 FrameLayout is added
            // to the cell, one for each matching action.
            val layout: FrameLayout = cellView as StaticModelCellView
            val onePixelFrame: ViewGroup
            if (layout.parent.parent == null) {
                onePixelFrame = config!!.onePixelFrame!!
            } else {
                onePixelFrame = FrameLayout(cellView.getContext())
                val params = ViewGroup.LayoutParams(1, 1)
                onePixelFrame.layoutParams = params
                layout.addView(onePixelFrame, params)
            }
            // Each component is paused and released before being attached to the frame again, so
            // its previous view and state are dropped.
            if (action.type == ActionType.MULTIEXP.type) {
                val multiExpComponent = ComponentFactory.instance.multiExpComponent
                multiExpComponent?.onPause()
                multiExpComponent?.releaseMultiExp()
                multiExpComponent?.release()
                multiExpComponent?.showMultiExp(onePixelFrame, true, null)
                continue
            }
            if (action.type != ActionType.FILTER.type && action.type != ActionType.FILTER_BUILT_IN.type) {
                if (action.type == ActionType.SPLITCOLORS.type) {
                    val splitColorsComponent = ComponentFactory.instance.splitColorsComponent
                    splitColorsComponent?.onPause()
                    splitColorsComponent?.clearListener()
                    splitColorsComponent?.cancel()
                    splitColorsComponent?.applyToView(onePixelFrame, true, null)
                }
                continue
            }
            val filterComponent = ComponentFactory.instance.filterComponent
            filterComponent?.onPause()
            filterComponent?.releaseFilter()
            filterComponent?.resetFilter()
            filterComponent?.showFilterLayout(onePixelFrame, true)
        }
    }

    override fun onClickEmptyCell(layerId: String?) {
        layerId?.let { editCallback?.clickEmptyCellToAddImg(it) }
    }

    /**
     * Adds a dynamic text layer and reports its new id. It reports -1 instead when the text is
     * empty, there is no config, or there is no root view.
     */
    override fun addDyTextLayer(
        needCache: Boolean,
        textConfig: IDynamicTextConfig,
        callback: ((String) -> Unit)?
    ) {
        // Only the effect's file name is kept; for example, /res/fx/wave.json gives wave.json.
        // addTextLayer uses it as the name of the cached copy.
        val textPath = textConfig.effectPath?.substringAfterLast("/")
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
     * Gives the layer a new task uid made of template id, layer id and the current millis, for
     * example T + 7 + <millis>. Any result still in flight for the layer then fails its uid check.
     * Entries belonging to other templates are dropped first. The non-null assertion on config
     * throws when there is none.
     */
    fun generateTaskUid(layerId: String): String? {
        // 清理无效的 taskId
        cleanUpTaskUids()

        // 为 layerId 生成新的 taskId，并存储到 taskUidMap 中
        taskUidMap[getTemplateLayerId(layerId)] = config!!.templateId + layerId + System.currentTimeMillis()

        LogUtil.log("task_tag", "generateTaskUid:${taskUidMap[getTemplateLayerId(layerId)]}")

        return taskUidMap[getTemplateLayerId(layerId)]
    }

    private fun cleanUpTaskUids() {
        // 遍历 taskUidMap，移除不属于当前模板的 taskId
        val iterator = taskUidMap.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // Without a config no entry is removed. With one, keys that do not start with its
            // template id are removed. The map's iterator supports remove during the walk.
            config?.let { config ->

                if (!entry.key.startsWith(config.templateId)) {
                    iterator.remove()
                }
            }
        }
    }

    fun isSpecialCategory(): Boolean {
        // Covers categories 80 to 89, both ends included; a missing config gives false.
        return config != null && ((config?.tCategory ?: 0) in 80..89)
    }

    private var editState = 0
    private var touchView: EditTouchView? = null
    private var container: ViewGroup? = null
    private var textConfigMap: Map<String, IDynamicTextConfig>? = null

    /**
     * @param finishBlock (Boolean) -> Unit  自动处理完成后回调
     */

    override fun autoProcessEffect(finishBlock: ((Boolean) -> Unit)?) {
        // Starts on a new IO scope of its own rather than on scope, so clearSource does not cancel
        // it.
        CoroutineScope(Dispatchers.IO).launch { startAutoProcessEffect(finishBlock) }
    }

    fun getTouchView(): EditTouchView? {
        return touchView
    }

    /**
     * BG Edit
     * @param layId String 图层id
     * @param bgPath String 背景图路径
     */
    override fun bgEdit(layId: String, bgPath: String, isNeedIOResult: Boolean) {
        // Runs the background step of a layer's action chain and hands over to the next action
        // when done.
        val layerEditParams = paramCenter.getEditParam(layId)
        // With no new path and no stored background, the step is skipped and the chain continues
        // with a null action.
        if (bgPath.isEmpty() && layerEditParams.bgBitmap == null) {
            LogUtil.log("edit_param", "bgPath is null,start to next Action")
            dispatchParamEdit(layId, null)
            return
        }

        LogUtil.log("edit_param", "Ready to do BG")
        // The path is stored on the param before the cell and source are checked, so it is kept
        // even when the step then fails.
        layerEditParams.bgPath = bgPath
        val cellView = getCellViewViaLayerId(layId)
        if (cellView == null) {
            notifyEditError(ActionType.BG, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val sourceBitmap = layerEditParams.sourceBitmap
        if (sourceBitmap == null || sourceBitmap.isRecycled) {
            notifyEditError(ActionType.BG, StaticEditError.SOURCE_BMP_NULL)
            return
        }

        // An empty path reuses the background already on the param; otherwise the file is decoded.
        // An invalid bitmap skips to the next action instead of reporting an error.
        val bgBitmap = when {
            bgPath.isEmpty() -> layerEditParams.bgBitmap
            else -> ResDecoderUtil.loadBitmap(cellView.getContext(), bgPath)
        }
        if (!BitmapUtils.isValidBitmap(bgBitmap)) {
            LogUtil.log("edit_param", "bgBitmap is not valid,start to next Action")
            dispatchParamEdit(layId, null)
            return
        }
        // The background is scaled to the source picture's size; for example, a 2000×1500
        // background for a 1000×1000 source becomes 1000×1000. This makes the two the same size
        // for the steps that follow.
        val inputBitmap = BitmapLoader.scaleBitmap(bgBitmap!!, sourceBitmap.width, sourceBitmap.height)
        BitmapEditParam(
            inputBitmap,
            cellView.getContext(),
            getTaskUid(layId),
            layId
        ).applyBitmap(sourceBitmap)

        if (!BitmapUtils.isValidBitmap(inputBitmap)) {
            LogUtil.log("edit_param", "inputBitmap is not valid,start to next Action")
            dispatchParamEdit(layId, null)
            return
        }
        applyBgLayer(getTaskUid(layId), layId, sourceBitmap, inputBitmap, isNeedIOResult) {
            // A changed task uid means a newer edit started on this layer. This stale result is
            // dropped; its bitmaps stay, since the layer's param holds them. Unlike blur and bokeh,
            // no error is reported.
            if (it != getTaskUid(layId)) {
                return@applyBgLayer
            }
            val actionType = paramCenter.getNextAction(layId, ActionType.BG)
            LogUtil.log("edit_param", "finish bgEdit,next Action ${actionType?.name}")
            // isNeedIOResult chooses dispatchParamEdit over dispatchParamEditNoIO for the next
            // step.
            if (isNeedIOResult) {
                dispatchParamEdit(layId, actionType)
            } else dispatchParamEditNoIO(layId, actionType)
        }

    }

    /**
     * 模糊编辑
     * @param layId String
     * @param blurType FaceSegmentView.BokehType
     * @param blurAlpha Int
     */
    override fun blurEdit(layId: String, blurType: FaceSegmentView.BokehType, blurAlpha: Int, isNeedIOResult: Boolean) {
        // Blur reads its source only from the param's source path and decodes it fresh on each
        // call. An empty path or a failed decode is reported as a missing source.
        val cellView = getCellViewViaLayerId(layId)
        if (cellView == null) {
            notifyEditError(ActionType.BLUR, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val layerParams = paramCenter.getEditParam(layId)
        val blurSourcePath = layerParams.getSourcePath()
        val sourceBitmap =
            if (blurSourcePath.isNotEmpty()) ResDecoderUtil.loadBitmap(cellView.getContext(), blurSourcePath)
            else null
        if (sourceBitmap == null) {
            notifyEditError(ActionType.BLUR, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        startBlurEdit(
            getTaskUid(layId),
            cellView.getContext(),
            layId,
            sourceBitmap,
            blurType,
            blurAlpha,
            isNeedIOResult
        ) {
            // A stale result is reported as TASK_UID_ERROR, and the chain stops there.
            if (it != getTaskUid(layId)) {
                notifyEditError(ActionType.BLUR, StaticEditError.TASK_UID_ERROR)
                return@startBlurEdit
            }
            val actionType = paramCenter.getNextAction(layId, ActionType.BLUR)
            LogUtil.log("edit_param", "finish Blur Edit,next Action ${actionType?.name}")
            if (isNeedIOResult) {
                dispatchParamEdit(layId, actionType)
            } else dispatchParamEditNoIO(layId, actionType)
        }
    }

    /**
     * 背景虚化编辑
     * @param layId String
     * @param bokenType FaceSegmentView.BokehType
     * @param bokenAlpha Float
     */
    override fun bokenEdit(layId: String, bokenType: FaceSegmentView.BokehType, bokenAlpha: Float, isNeedIOResult: Boolean) {
        // Bokeh prefers the in-memory bokeh bitmap and falls back to decoding the path paramCenter
        // gives as the last edit for BOKEH. It also needs the segmentation mask from maskPath.
        val cellView = getCellViewViaLayerId(layId)
        if (cellView == null) {
            notifyEditError(ActionType.BOKEH, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val layerParams = paramCenter.getEditParam(layId)

        var sourceBitmap = layerParams.bokehBitmap
        if (sourceBitmap == null || sourceBitmap.isRecycled) {
            val path = paramCenter.getLastEditPath(layId, ActionType.BOKEH)
            sourceBitmap = ResDecoderUtil.loadBitmap(cellView.getContext(), path)
        }
        //判断是否有效
        if (sourceBitmap != null && !sourceBitmap.isRecycled) {
            //分割mask图获取
            val maskPath = layerParams.maskPath
            val maskBmp = ResDecoderUtil.loadBitmap(cellView.getContext(), maskPath)
            // A missing mask stops the step with SOURCE_BMP_NULL, the same as a missing source.
            if (maskBmp == null) {
                notifyEditError(ActionType.BOKEH, StaticEditError.SOURCE_BMP_NULL)
                return
            }
            startBokehEdit(
                getTaskUid(layId),
                cellView.getContext(),
                layId,
                sourceBitmap,
                maskBmp,
                bokenType,
                bokenAlpha,
                isNeedIOResult
            ) {
                if (it != getTaskUid(layId)) {
                    notifyEditError(ActionType.BOKEH, StaticEditError.TASK_UID_ERROR)
                    return@startBokehEdit
                }
                val actionType = paramCenter.getNextAction(layId, ActionType.BOKEH)
                LogUtil.log(
                    "edit_param",
                    "finish bokenEdit,next Action ${actionType?.name}"
                )
                if (isNeedIOResult) {
                    dispatchParamEdit(layId, actionType)
                } else dispatchParamEditNoIO(layId, actionType)
            }
            return
        }
        notifyEditError(ActionType.BOKEH, StaticEditError.SOURCE_BMP_NULL)
    }

    override fun cancelBmpEdit(layerId: String, actionType: ActionType) {
        // Undoes an edit in progress. The layer's bitmaps are restored from its last saved params,
        // editing is cleared, and the param is stored again. The actionType argument is not used.
        val layerEditParam = paramCenter.findEditParam(layerId)
        if (layerEditParam == null) {
            Log.d(logTag, "Force finish CancelEdit for layerEditParam is null")
            return
        }
        recoverBmpFromLastEditParam(layerId)
        layerEditParam.editing = false
        paramCenter.putEditParam(layerId, layerEditParam)
    }

    override fun cancelAIGC(
        cellView: IStaticCellView,
        action: IAction
    ) {
        // Runs the AIGC edit again with the layer's current uid. When the result still carries
        // that uid, the remaining automatic actions are checked with an empty action list.
        aigcEdit(getTaskUid(cellView.layerId), cellView, action) { layerId, result, taskUid ->
            if (getTaskUid(layerId) == taskUid) {
                checkAutoActions(cellView, arrayListOf(), result)
            }
        }
    }

    override fun cancelTencentFaceDriven(cellView: IStaticCellView, action: IAction) {
        // Works like cancelAIGC, but for the face-driven edit.
        tencentFaceEdit(getTaskUid(cellView.layerId), cellView, action) { layerId, result, taskUid ->
            if (getTaskUid(layerId) == taskUid) {
                checkAutoActions(cellView, arrayListOf(), result)
            }
        }
    }

    override fun cancelAdjustEdit() {
        // Resets and releases the touch view but keeps it attached, unlike clearAdjustSource,
        // which removes it.
        touchView?.let {
            it.resetAdjust()
            it.release()
        }
    }

    override fun clearAdjustSource() {
        // Detaches the root, touch and rect views from their parents. The touch and rect fields
        // are cleared only for views that had a parent.
        getRootView()?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(getRootView())
            }
        }
        touchView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(touchView)
                touchView?.release()
                touchView = null
            }
        }
        rectView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(rectView)
                rectView = null
            }
        }
    }

    /**
     *  删除 layerId 对应的参数
     */
    override fun clearLayerEditParam(layerId: String) {
        paramCenter.removeEditParam(layerId)
    }

    /**
     *  删除 layerId 对应的 bitmap
     */
    override fun clearLayerBmpForReplace(layerId: String) {
        paramCenter.clearBitmap(layerId)
    }

    /**
     * 清理全部默认action的资源
     */
    override fun clearResForDefaultAction() {
        actionTypes.forEach { it?.let { itType -> releaseActionResources(itType) } }
    }

    /**
     * 获取图层的mask结果，没有缓存时进行抠图
     * @param finishBlock (CloudResult) -> Unit
     */
    override fun checkMask(
        layerId: String,
        inputSize: Int?,
        kSizeLevel: KSizeLevel,
        finishBlock: (CloudResult?) -> Unit
    ) {
        // When the layer has no mask bitmap, no mask path and no cloud result path, the picture is
        // cut out first. Otherwise the stored mask is returned.
        val paramStore = paramCenter.getEditParam(layerId)
        if (paramStore.maskBitmap == null && paramStore.maskPath.isNullOrEmpty() && paramStore.getCloudalgoPath().isEmpty()) {
            val cellView = getCellViewViaLayerId(layerId)
            if (cellView == null) {
                paramCenter.releaseEditParam(layerId)
                finishBlock(CloudResult(null, false, CloudErrorCode.CONTEXT_IS_NULL))
                return
            }
            // The cut-out works on the picture the user put into the cell; a missing or recycled
            // picture ends with INPUT_BITMAP_IS_NULL.
            val inputBitmap = cellView.getUerInputBmp()
            if (inputBitmap == null || inputBitmap.isRecycled) {
                paramCenter.releaseEditParam(layerId)
                paramCenter.releaseEditParam(layerId)
                finishBlock(CloudResult(null, false, CloudErrorCode.INPUT_BITMAP_IS_NULL))
                return
            }
            cutoutLayer(
                cellView.getContext(),
                layerId,
                cellView.staticElement.localImageSrcPath!!,
                inputBitmap,
                inputSize,
                kSizeLevel
            ) {
                // After the cut-out, the param's mask bitmap and path are emptied before the param
                // is saved with its result.
                val editParam = paramCenter.getEditParam(layerId)
                editParam.maskBitmap = null
                editParam.maskPath = ""
                saveParamEdit(layerId, true)
                finishBlock(it)
            }

        } else {
            paramCenter.releaseEditParam(layerId)
            // A mask bitmap in memory is returned as it is. Otherwise the mask file is decoded
            // with the stored application context.
            if (paramStore.maskBitmap != null) {
                finishBlock(CloudResult(paramStore.maskBitmap, true, null))
            } else {
                finishBlock(
                    CloudResult(
                        ResDecoderUtil.loadBitmap(context!!, paramStore.maskPath),
                        true,
                        null
                    )
                )
            }
        }
    }

    /**
     * Cancelled by clearSource.
     */
    private var job: Job? = null
    private var onePixelGroup: ViewGroup? = null

    private var pendingCallback: ((Boolean) -> Unit)? = null

    /**
     * Returned by getListener and passed to startAIGCByJobId.
     */
    private var asyncActionListener:StatusListener? = null

    /**
     * The pool is taken by name from StrokeEditInterface. getLayerBitmap returns its unscaled
     * source bitmaps to it.
     */
    override val bmpPool: BitmapPool
        get() = super<StrokeEditInterface>.bmpPool

    /**
     * Tears the component down. Views are detached first, and then the root view is recycled and
     * dropped. Callbacks are cleared and the config is set to null, so later calls see no config.
     * The shared cached view size in ComponentConstants goes back to 0, and all edit params and
     * param listeners are removed.
     */
    override fun clearSource() {
        rootView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
        }

        // The 1×1 group is emptied and detached only when it has a parent.
        onePixelGroup?.let {
            if (it.parent != null) {
                it.removeAllViews()
                (it.parent as ViewGroup).removeView(it)
                this.onePixelGroup = null
            }
        }

        touchView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
                touchView?.release()
                this.touchView = null
            }
        }

        rectView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
                this.rectView = null
            }
        }

        this.releaseView()
        editCallback = null
        pendingCallback = null
        job?.cancel()
        this.setEditConfig(null)
        ComponentConstants.cachedWidth = 0
        ComponentConstants.cachedHeight = 0
        paramCenter.clearEditParams()
        paramEditCallbacks.clear()
    }

    override fun cutOutEdit(
        layId: String,
        kSizeLevel: KSizeLevel,
        reload: Boolean
    ) {
        val view =
            getCellViewViaLayerId(layId)
        if (view == null) {
            notifyEditError(ActionType.SEGMENT, StaticEditError.LAYER_ID_ERROR)
            return
        }
        // The cut-out works on the user's input bitmap. The mask colour comes from the config, or
        // is null without one.
        val segBitmap = view.getUerInputBmp()
        if (null == segBitmap || segBitmap.isRecycled) {
            notifyEditError(ActionType.SEGMENT, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        // The uid is read before the cut-out starts, and the callback checks it against the
        // current one, so a replaced uid reports TASK_UID_ERROR.
        var threedTaskUid = getTaskUid(layId)
        cutoutCellView(
            threedTaskUid,
            view,
            layId,
            segBitmap,
            config?.maskColor,
            kSizeLevel,
            reload,
        ) { ThreedTaskUid: String?, _: CloudResult? ->
            if (ThreedTaskUid != getTaskUid(layId)) {
                LogUtil.log("task_tag", "threedTaskUid:$ThreedTaskUid")
                LogUtil.log("task_tag", "currentTaskUid:${getTaskUid(layId)}")
                notifyEditError(ActionType.SEGMENT,StaticEditError.TASK_UID_ERROR)
                return@cutoutCellView
            }
            // The next action comes from getActionType, not getNextAction, and the chain always
            // continues with IO dispatch here.
            val actionType = paramCenter.getActionType(layId, ActionType.SEGMENT)
            dispatchParamEdit(layId, actionType)
        }
    }

    override fun deleteDyText(layerId: String) {
        if (config == null) return
        if (rootView == null) return
        // Removes the text view and its config; the empty block is the finish callback.
        updateTextLayer(layerId) { }
    }

    override fun saveStrokeData(
        img: String,
        strokePath: String
    ) {
        super.saveStrokeData(img, strokePath)
    }

    override fun onFloatSource(
        type: FloatSource,
        sourcePath: String
    ) {
        super.onFloatSource(type, sourcePath)
    }

    override fun copyTextLayerData(
        addCopyCell: Boolean,
        srcPath: String,
        targetPath: String,
        path2Callback: ((state: Boolean) -> Unit)?,
    ) {
        if (config == null) {
            path2Callback?.invoke(false)
            return
        }
        runTextAction(addCopyCell, srcPath, targetPath) { path2Callback?.invoke(it) }
    }

    override fun enableLayerViaId(layerId: String, enable: Boolean) {
        // Disabling also hides the dynamic text view that has the same id, if there is one.
        if (enable.not()) {
            setTextVisible(layerId, enable)
        }
        val target = rootView?.getCellView(layerId) ?: return
        target.isEnabled = enable
        // Every translation-type view of the cell is set disabled, whatever the value of enable.
        val layerViews = target.translationTypeLayerViews
        for (layerView in layerViews) {
            (layerView as StaticModelCellView).isEnabled = false
        }
    }

    override fun applyComposeBean(
        bean: ComposeBean,
        config: IStaticEditConfig,
        layout: Layout,
        texts: MutableList<Layer>,
    ) {
        super.applyComposeBean(bean, config, layout, texts)
    }

    override fun doubleExposureEdit(
        viewGroup: ViewGroup,
        layId: String,
        filterPath: String,
        opacity: Float,
        mat: FloatArray,
        replace: Boolean,
    ) {
        val view = getCellViewViaLayerId(layId)
        if (view == null) {
            notifyEditError(ActionType.MULTIEXP, StaticEditError.LAYER_ID_ERROR)
            return
        }
        // The source comes from the param, or, when it is not in memory, from the result path
        // paramCenter gives for MULTIEXP.
        val param = paramCenter.getParam(layId)
        var sourceBitmap = param.getSourceBitmap()
        if (null == sourceBitmap || sourceBitmap.isRecycled) {
            val sourcePath = paramCenter.getResultPath(view.layerId, ActionType.MULTIEXP)
            sourceBitmap = BitmapLoader.loadBitmap(view.getContext(), sourcePath)
        }
        if (null == sourceBitmap || sourceBitmap.isRecycled) {
            notifyEditError(ActionType.MULTIEXP, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        startDoubleExposure(
            getTaskUid(layId),
            view.getContext(),
            viewGroup,
            layId,
            filterPath,
            opacity,
            sourceBitmap,
            mat,
            replace
        ) { id ->
            if (id != getTaskUid(layId)) {
                notifyEditError(ActionType.MULTIEXP, StaticEditError.TASK_UID_ERROR)
                return@startDoubleExposure
            }
            val actionType = paramCenter.getActionType(layId, ActionType.MULTIEXP)
            // replace chooses dispatch with IO; otherwise the next step runs without IO.
            if (replace) {
                dispatchParamEdit (layId, actionType)
            } else {
                dispatchParamEditNoIO(layId, actionType)
            }
        }
    }

    override fun applyCutoutEdit(
        view: IStaticCellView,
        bmp: Bitmap,
        sampleBmp: Bitmap?,
        sizeLevel: KSizeLevel,
        emptyCallback: () -> Unit,
    ) {
        super.applyCutoutEdit(view, bmp, sampleBmp, sizeLevel, emptyCallback)
    }

    override fun applyCutoutWithCallback(
        view: IStaticCellView,
        bmp: Bitmap,
        sampleBmp: Bitmap?,
        sizeLevel: KSizeLevel,
        emptyCallback: () -> Unit,
    ) {
        super.applyCutoutWithCallback(view, bmp, sampleBmp, sizeLevel, emptyCallback)
    }

    override fun filterEdit(
        layId: String,
        filterPath: String,
        intensity: Float,
        onePixelGroup: ViewGroup,
        replace: Boolean,
        isAddRemoveBgFilter: Boolean
    ) {
        val view = getCellViewViaLayerId(layId)
        if (view == null) {
            notifyEditError(ActionType.FILTER, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val param = paramCenter.getParam(layId)
        var sourceBitmap = param.getSourceBitmap()
        // The mask may be null and is passed on as it is.
        val maskBitmap = param.getMaskBitmap()
        // A source missing from memory is decoded from the source path when that path is set.
        if ((sourceBitmap == null || sourceBitmap.isRecycled) && !TextUtils.isEmpty(
                param.getSourcePath()
            )
        ) {
            sourceBitmap = BitmapLoader.loadBitmap(view.getContext(), param.getSourcePath())
        }

        if (null == sourceBitmap || sourceBitmap.isRecycled) {
            notifyEditError(ActionType.FILTER, StaticEditError.SOURCE_BMP_NULL)
            return
        }

        applyLayerFilter(
            getTaskUid(layId),
            layId,
            filterPath,
            intensity,
            onePixelGroup,
            isAddRemoveBgFilter,
            view.getContext(),
            sourceBitmap,
            maskBitmap,
            replace
        ) { id ->
            if (id != getTaskUid(layId)) {
                notifyEditError(ActionType.FILTER, StaticEditError.TASK_UID_ERROR)
                return@applyLayerFilter
            }
            val actionType = paramCenter.getActionType(layId, ActionType.FILTER)
            if (replace) {
                dispatchParamEdit (layId, actionType)
            } else {
                dispatchParamEditNoIO(layId, actionType)
            }
        }
    }

    fun loadLayerSourceBitmap(appContext: Context, layerId: String) : Bitmap? {
        // The param's source path is preferred; without one, the cell's target image path is used.
        var sourcePath = paramCenter.getParam(layerId).getSourcePath()
        if (sourcePath.isEmpty()) {
            val cellView = getCellViewViaLayerId(layerId)
            sourcePath = cellView?.staticElement?.localImageTargetPath.toString()
        }
        if (!TextUtils.isEmpty(sourcePath)) {
            return BitmapLoader.loadBitmap(appContext, sourcePath)
        }
        return null
    }

    override fun saveSegmentBitmap(segmentBmp: Bitmap, path: String): String? {
        return super.saveSegmentBitmap(segmentBmp, path)
    }

    override fun getStrokeBitmap(view: IStaticCellView): Bitmap? {
        return super.getStrokeBitmap(view)
    }

    override fun updateDynamicText(
        oldConfig: IDynamicTextConfig?,
        newConfig: IDynamicTextConfig?,
        path2Callback: ((state: Boolean) -> Unit)?,
    ) {
        super.updateDynamicText(oldConfig, newConfig, path2Callback)
    }

    override fun getActionState(
        layerId: String,
        actionType: ActionType,
    ): ActionResult? {
        // Recorded results take precedence, and the first one with the same type is returned. A
        // layer with results but none of that type gives null. A layer with no results yet answers
        // from its declared actions, marked as not yet successful.
        if (actionResults.containsKey(layerId)) {
            actionResults[layerId]!!.forEach {
                if (it.action.type == actionType.type) {
                    return it
                }
            }
        } else {
            getCellViewViaLayerId(layerId)?.layer?.actions?.forEach {
                if (it.type == actionType.type) {
                    return ActionResult(false, it)
                }
            }
        }
        return null
    }

    override fun getAeTextLayerData(): MutableList<Any>? {
        return getRootView()?.aeTextLayers?.toMutableList<Any>()
    }

    override fun getAeTextViewByLayerId(layerId: String): AeTextView? {
        return rootView?.aeTextViews?.lastOrNull { it.aeTextLayer?.id == layerId }
    }

    override fun getAeTextLayers(): MutableList<ILayer>? {
        return rootView?.aeTextLayers
    }

    override fun getBgCellViewViaFrontLayerId(layerId: String): IStaticCellView? {
        return rootView?.getBgCellView(layerId)
    }

    fun getListener(): StatusListener? {
        return asyncActionListener
    }

    override fun getAeTypeface(): List<ITypeface>? {
        return layout?.AE_FT as List<ITypeface>?
    }

    override fun getAllLayerData(): MutableList<ILayerImageData> {
        val list = mutableListOf<ILayerImageData>()
        val cells = rootView?.modelCells
        if (cells.isNullOrEmpty()) {
            return list
        }

        // Each cell is described through the builder for its type. Cells whose type is not FRONT,
        // FLOAT, COPY or BG are left out.
        for (cell in cells) {
            val viewType = cell.viewType
            if (viewType == CellTypeEnum.FRONT.viewType) {
                list.add(buildLayerData(cell))
            } else if (viewType == CellTypeEnum.FLOAT.viewType) {
                list.add(buildFloatLayerData(cell))
            } else if (viewType == CellTypeEnum.COPY.viewType) {
                list.add(buildCopyLayerData(cell.layerId))
            } else if (viewType == CellTypeEnum.BG.viewType) {
                list.add(buildImageLayerData(cell.layerId))
            }
        }
        return list
    }

    override fun getAllEditableLayerData(): MutableList<ILayerImageData> {
        val list = mutableListOf<ILayerImageData>()
        val cells = rootView?.modelCells
        if (cells.isNullOrEmpty()) {
            return list
        }

        for (cell in cells) {
            val viewType = cell.viewType
            // Only editable cells count, and of those only FLOAT and FRONT cells.
            if (cell.isEditable()) {
                if (viewType == CellTypeEnum.FLOAT.viewType) {
                    list.add(buildFloatLayerData(cell))
                } else if (viewType == CellTypeEnum.FRONT.viewType) {
                    list.add(buildLayerData(cell))
                }
            }
        }

        return list
    }

    override fun getBgEditParam(layerId: String): BgEditParam {
        return this.getBgParam(layerId)
    }

    override fun getBgMusicConfig(): IMusicConfig? {
        return this.musicConfig
    }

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
        finishBlock: (MutableList<LayerRatiosSize>?) -> Unit
    ) {
        // Runs on GlobalScope's default dispatcher, so finishBlock is not called on the main
        // thread. Any failure, including a null layout, is printed, and finishBlock then
        // receives null.
        GlobalScope.launch {
            try {
                val layout = StaticConfig.getLayout(context, layoutPath, asyncFetch)!!

                val layerRatiosSizes = ArrayList<LayerRatiosSize>()

                // Every layer, audio layers included, gets an entry with its 2D ratios converted
                // to floats.
                layout.layers.forEach { layer ->
                    val ratios = LayerRatiosSize(layer.id)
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
                finishBlock(null)
            }
        }
    }

    override fun getLayerRatios(): MutableMap<String, Point> {
        val cellViews = rootView!!.getModelCells()

        val ratios = mutableMapOf<String, Point>()
        cellViews.forEach { cellView ->
            if (cellView.layer.type == "media") {
                // Sizes are the cell views' current pixel sizes, which are 0×0 until a view has
                // been laid out. The cast requires StaticModelCellView.
                val cell: FrameLayout = cellView as StaticModelCellView

                ratios[cellView.layerId] = Point(cell.width, cell.height)
            }
        }

        return ratios
    }

    override fun getEnabledLayers(): List<ILayer> {
        // A float cell with no translation layer ids is always enabled. A cell with such ids is
        // enabled only if its own layerId is in layerIds.
        val autoTranslateLayerIds = mutableSetOf<String>()
        rootView?.floatMediaCells?.forEach { cell ->
            if (cell.translationTypeLayerIds.isNullOrEmpty()) {
                autoTranslateLayerIds.add(cell.layerId)
            } else {
                val layerId = cell.layerId
                if (layerIds.contains(layerId)) {
                    autoTranslateLayerIds.add(cell.layerId)
                }
            }
        }

        // FRONT cells are always listed; FLOAT cells are listed only when the set above holds
        // their id.
        val layerList = mutableListOf<ILayer>()

        // 取前后景
        rootView?.modelCells?.forEach { cell ->
            val layer = cell.layer
            if (cell.viewType == CellTypeEnum.FRONT.viewType) {
                layerList.add(layer)
            } else if (cell.viewType == CellTypeEnum.FLOAT.viewType) {
                // 取浮雕
                if (autoTranslateLayerIds.contains(cell.layerId)) {
                    layerList.add(layer)
                }
            }
        }

        return layerList
    }

    override fun getCutoutOrginEditParam(layerId: String) =
        getMaskEditParam(layerId) as? BlurEditParams

    override fun getMediaImageLayers(): List<ILayerModel> {
        val layerList = mutableListOf<ILayerModel>()
        rootView?.modelCells?.forEach { cell ->
            val cellInfo = cell.staticElement
            // Only editable media cells are listed. The thumbnail is an immutable copy of the
            // front bitmap, or null.
            if (cellInfo.editbale == 1) {
                if (cell.layer.type == "media") {
                    val layerModel = LayerModel(cellInfo.getLayerId()!!)
                    layerModel.layerSrcPath = cellInfo.localImageSrcPath
                    layerModel.layerPath = cellInfo.localImageTargetPath
                    layerModel.thumbBitmap = cell.frontBitmap?.copy(Bitmap.Config.ARGB_8888, false)
                    layerList.add(layerModel)
                }
            }
        }

        return layerList
    }

    /**
     * Builds a front layer's picture together with the layers behind it. A blended layer returns a
     * copy of its P2 picture. Otherwise, the last image-type layer's P2 (prev) and the layer's
     * P2.1 are combined with P2 on top. If both exist they go through blendBitmaps. If only one
     * exists it is merged with P2 through mergeStrokeBitmaps. If neither exists, P2's copy is
     * returned.
     */
    override fun getMediaLayerBitmapWithBlend(layerId: String): Bitmap? {
        val layerView = rootView?.getCellView(layerId) ?: return null

        val resultBitmap = layerView.p2Bitmap?.copy(Bitmap.Config.ARGB_8888, true)

        val finalOut: Bitmap?

        // 不需要 bmp3
        val isBlend = layerView.isBlend()
        if (isBlend) {
            finalOut = resultBitmap
        } else {
            val imgTypeLayerIds = layerView.imgTypeLayerIds
            var prevBmp = if (!imgTypeLayerIds.isNullOrEmpty()) {
                rootView?.getCellView(imgTypeLayerIds.last())
                    ?.p2Bitmap?.copy(Bitmap.Config.ARGB_8888, true)
            } else {
                null
            }

            // 尺寸与 p2 不一致时丢弃
            if (prevBmp != null && resultBitmap != null &&
                (prevBmp.width != resultBitmap.width || prevBmp.height != resultBitmap.height)
            ) {
                // A prev picture of a different size, for example 1080×1920 against a 1080×1080
                // P2, is dropped rather than blended.
                prevBmp.recycle()
                prevBmp = null
            }

            val p21Bitmap = getLayerP2_1BmpViaId(layerView.layerId)?.copy(Bitmap.Config.ARGB_8888, true)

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
                // Working copies are recycled unless they are the returned bitmap. Comparing by
                // identity keeps whichever bitmap the merge returned.
                BitmapUtils.recycle(p21Bitmap)
            }

            if (finalOut != prevBmp && prevBmp != null && !prevBmp.isRecycled) {
                BitmapUtils.recycle(prevBmp)
            }
        }

        // The P2 copy is also freed when a merged picture replaced it.
        if (finalOut != resultBitmap) {
            BitmapUtils.recycle(resultBitmap)
        }

        return finalOut
    }

    /**
     * Gives the screen rectangle of the front image view at its scaled size; for example, a
     * 500×400 view at scale 0.5 gives 250×200 starting at its on-screen position. Without an image
     * view the rectangle is empty at 0,0.
     */
    override fun getLayerBitmapRect(layerId: String): Rect? {
        val cellView = (rootView ?: return null).getCellView(layerId)
        val imageView = cellView?.frontStaticImageView
        val value = Rect()
        val location = IntArray(2)
        imageView?.getLocationOnScreen(location)

        val point = Point()
        val point2 = Point()
        if (imageView != null) {
            point.x = imageView.width
            point.y = imageView.height
        } else {
            point.x = 0
            point.y = 0
        }

        if (imageView != null) {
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
        return getDynamicTextConfigs()
    }

    // 获取屏幕上当前编辑 layer 位置
    override fun getLayerScreenRect(layerId: String): Rect? {
        // The layerId argument is not used. The rectangle is that of the current element's cell,
        // and null when there is none.
        val root = rootView ?: return null
        val cellView = root.getCellView(root.currentElementId)
        val location = IntArray(2)
        if (cellView == null) return null

        cellView.getLocationOnScreen(location)
        val rect = Rect(
                location[0], location[1], location[0] + cellView.width,
                location[1] + cellView.height
        )

        return rect
    }

    override fun getLayers(): List<ILayer> {
        // The non-null assertion throws until a layout has been loaded.
        return layout!!.layers
    }

    override fun getCutoutEditParam(layerId: String): BlurEditParams? {
        return getSegmentEditParam(layerId) as? BlurEditParams
    }

    override fun getBokehEditParam(layerId: String): BokehEditParam2? {
        return prepareLayerBokeh(layerId)
    }

    override fun getCanvasSize() = canvasSize

    override fun getStEditParam(layerId: String): FilterEditParams? {
        return loadEditParam(layerId)
    }

    override fun getFilterEditParam(layerId: String, forCover: Boolean): FilterEditParam? {
        return getLayerEditParam(layerId, forCover)
    }

    override fun getDoubleExposureEditParam(layerId: String): DoubleExposureEditParam? {
        return resetEditParam(layerId)
    }

    override fun getStrokeEditParam(layerId: String): EditParamBase? {
        return getStrokeEditParam2(layerId)
    }

    override fun getSplitColorParam(layerId: String): FaceEditParams? {
        return prepareSplitColorParam(layerId)
    }

    override fun getLayerActionsResultList(layerId: String): List<ActionResult> {
        // Returns the stored list itself, so later changes to it show up for the caller. A layer
        // without results gets a new empty list.
        return if (actionResults.containsKey(layerId)) {
            actionResults[layerId]!!
        } else {
            ArrayList()
        }
    }

    override fun getLayerActionsState(layerId: String): Boolean {
        val resultList = actionResults[layerId] ?: return true
        // True when there are no results or all of them succeeded; for example, [ok, fail] gives
        // false.
        return !resultList.any { !it.success }
    }

    override fun getCurrentEditCellView(): IStaticCellView? {
        val root = rootView ?: return null

        return root.getCellView(root.currentElementId)
    }

    override fun getCurrentLayerId(): String? {
        return rootView?.currentElementId
    }

    override fun getModelDuration(): Long = lifetime

    override fun getCellViewViaLayerId(layerId: String): IStaticCellView? {
        return rootView?.getCellView(layerId)
    }

    override fun getDynamicTextConfig(): List<IDynamicTextConfig>? {
        return getDynamicTextConfigs()
    }

    override fun getDyTextViewsViaLayerId(layerId: String): TextElement? {
        return getTextParam(layerId)
    }

    override fun getDynamicTextConfigs(): List<IDynamicTextConfig>? {
        return dynamicTextConfigs
    }

    private fun setDyTextConfigs(configs: MutableList<IDynamicTextConfig>) {
        dynamicTextConfigs = configs
    }

    override fun getMyStoryConfig(): IStoryConfig? {
        return myStoryConfig(this)
    }

    /**
     * Lists the layer data in reverse cell order, because each entry is inserted at index 0. Cells
     * whose id contains _ref hold P2.1 pictures and are skipped. FRONT cells are always listed;
     * layouts before version 1.9 also list BG cells, and from 1.9 on COPY cells are listed
     * instead. For example, with version 2, cells [A front, B bg, C copy] give [C, A].
     */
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
                if (cell.viewType == CellTypeEnum.FRONT.viewType) {
                    layerList.add(0, buildLayerData(cell))
                } else if (this@StaticEditComponent.getRootView()!!.getLayoutVersion() < 1.9f) {
                    if (cell.viewType == CellTypeEnum.BG.viewType)
                        layerList.add(0, buildImageLayerData(layerId))
                } else if (cell.viewType == CellTypeEnum.COPY.viewType) {
                    layerList.add(0, buildCopyLayerData(layerId))
                }
            }
        }

        return layerList
    }

    override fun getLayerP2_1BmpViaId(layerId: String): Bitmap? {
        // The non-null assertion on the context throws before setConfig has stored one.
        val bitmap = loadLayerP2_1Bitmap(this, getContext()!!, layerId)
        LogUtil.d("edit_param", " finish get p2_1Bitmap")
        return bitmap
    }

    override fun getEditableMediaId(): List<String> {
        val result: MutableList<String> = ArrayList()
        rootView?.getModelCells()?.forEach {
            if (it.staticElement.getType() == "media" &&
                    it.staticElement.editbale == 1) {
                // An editable media cell with no layer id is skipped.
                result.add(it.staticElement.getLayerId() ?: return@forEach)
            }
        }

        return result
    }

    override fun getLayerBitmapForManualEdit(layerId: String): Bitmap? {
        // Both lookups must succeed. A blended layer gives a copy of its P2.1. Otherwise the last
        // image-type view's P2 is merged under this view's P2, with both copied first. With no
        // image-type view, or a missing P2 on either side, the result is null.
        val layerView = rootView!!.getCellView(layerId)!!
        if (layerView.isBlend()) {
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
            if (it.staticElement.editbale == 1 && it.layer.type == "media") {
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

        // FLOAT layers use their preview, FRONT layers use the blend with the layers behind them,
        // and other layers use a copy of their P2.
        bmpSrc = if (layerView.viewType == CellTypeEnum.FLOAT.viewType) {
            loadFloatThumbnail(layerId)
        } else if (layerView.viewType == CellTypeEnum.FRONT.viewType) {
            getMediaLayerBitmapWithBlend(layerId)
        } else {
            layerView.p2Bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        }

        if (null == bmpSrc) return null
        // Scaling happens only when both sizes are above 0; for example, 0×500 returns the
        // unscaled picture. After scaling, the source goes back to the pool.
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
        // Unfilled COPY, BG and FRONT cells are hidden so that the capture of the root view leaves
        // them out. Afterwards every unfilled cell, whatever its type, is set visible.
        rootView?.let {
            // 截图前隐藏未填充的副本、背景和前景图层
            it.getModelCells().forEach { cell ->
                val cellView = cell as StaticModelCellView
                if (cellView.viewType == CellTypeEnum.COPY.viewType ||
                        cellView.viewType == CellTypeEnum.BG.viewType ||
                        cellView.viewType == CellTypeEnum.FRONT.viewType) {
                    if (!cellView.isViewFilled()) cellView.visibility = View.INVISIBLE
                }
            }
            val bitmap = BitmapUtils.getViewBitmap(it)

            it.getModelCells().forEach { cell ->
                val cellView = cell as StaticModelCellView
                if (!cellView.isViewFilled()) cellView.visibility = View.VISIBLE
            }

            // Scales only when both sizes are above 0. The capture is recycled when scaling
            // produced a new bitmap.
            if (width > 0 && height > 0) {
                return bitmap?.let { src ->
                    val scaled = BitmapUtils.scaleBitmap(src, width, height)
                    if (scaled != src) BitmapUtils.recycle(src)
                    scaled
                }
            } else {
                return bitmap
            }
        } ?: return null
    }

    internal var recoverCallback: ((Boolean) -> Unit)? = null

    override fun getTargetMediaLayerData(layerId: String): List<ILayerImageData> {
        val resultList = arrayListOf<ILayerImageData>()
        if (rootView?.getModelCells().isNullOrEmpty()) {
            return resultList
        }

        // Only a FRONT cell yields data: the cell itself, then its FLOAT translation layers. A
        // float whose first image ref already appears as an entry id is left out; for example, a
        // float whose first ref is the front cell's id is skipped. A float with no ref is added.
        val target = rootView?.findModelCell(layerId) ?: return resultList
        if (target.viewType == CellTypeEnum.FRONT.viewType) {
            resultList.add(buildLayerData(target))
            val translationTypeLayerIds = target.translationTypeLayerIds
            translationTypeLayerIds.forEach {
                val targetCell = rootView?.findModelCell(it) ?: return@forEach
                if (targetCell.viewType == CellTypeEnum.FLOAT.viewType) {
                    val layerData = buildFloatLayerData(targetCell)
                    // 如果组合贴图里面 已经选中了这个layer，则不需要再添加了。
                    val referenceId = layerData.getImageRefs().firstOrNull() ?: ""
                    if (referenceId == "" || resultList.none { it.getId() == referenceId }) {
                        resultList.add(layerData)
                    }
                }
            }
        }
        return resultList
    }

    override fun getTaskUid(layerId: String): String? {
        if (config != null) {
            LogUtil.debug(logTag, "getTaskUid:${taskUidMap[config!!.templateId + layerId]}")
            // Looks up template id plus layer id. Returns null without a config, or before
            // generateTaskUid has run for the layer.
            return taskUidMap[config!!.templateId + layerId]
        }
        return null
    }

    override fun getTemplateUnsupportedFeature(layerId: String): List<EnumComponentType> {
        val mutableListOf = mutableListOf<EnumComponentType>()
        val target = rootView?.findModelCell(layerId) ?: return emptyList()

        // For example, a non-blended front layer with no BG translation layer gets BACKGROUND and
        // BLUR. If it also has a COPY layer, it additionally gets CARTOON3D, GENDERCHANGE and
        // AGECHANGE. Layers that are not FRONT get an empty list.
        if (target.viewType == CellTypeEnum.FRONT.viewType) {
            var isHaveBgOrBlur = false
            var isHaveCopyOrBlur = false
            // 查找是否包含 BG 图层以及是否包含 COPY 图层
            target.translationTypeLayerViews.forEach {
                if (it.viewType == CellTypeEnum.BG.viewType) {
                    isHaveBgOrBlur = true
                }
                if (it.viewType == CellTypeEnum.COPY.viewType) {
                    isHaveCopyOrBlur = true
                }
            }
            // blend 为 0 并且 不存在 BG 图层 添加不支持背景和模糊
            if (!target.isBlend() && !isHaveBgOrBlur) {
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

    override fun getContext(): Context? {
        return context
    }

    override fun refreshLayerRect(rect: Rect, rotateCenter: Int, rotate: Float, clipSize: Int) {
        rectView?.let {
            it.setRotate(rotate)
            it.setRotateCenter(rotateCenter)
            // A clip size of 0 restores the default clip. Any other value is passed as both the
            // clip width and height.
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
        val staticModelRootView = rootView!!
        val context = config!!.context
        // The root view is sized to the container's current width and height, which are 0 if the
        // container has not been laid out yet. It is first removed from any previous parent. A new
        // touch view and rect view are added on each call, and the non-null assertions need a root
        // view and a config.
        val lp =
            ViewGroup.LayoutParams(staticEditViewContainer.width, staticEditViewContainer.height)
        if (staticModelRootView.parent != null) {
            val rootView = staticModelRootView.parent as ViewGroup
            rootView.removeView(staticModelRootView)
        }
        staticEditViewContainer.addView(staticModelRootView, lp)
        staticModelRootView.setOnClickListener(null)
        staticModelRootView.requestLayout()
        staticEditTouchViewContainer.addView(EditTouchView(context).also { touchView = it })
        selectedRectContainer.addView(RectView(context).also { rectView = it })
    }

    override fun hideLayers(excludeLayerId: String) {
        if (rootView == null) return
        // Every cell except the excluded one becomes invisible, keeping its space in the layout.
        rootView!!.getModelCells().forEach {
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
        // The target stays visible together with its image-type and translation-type layers. COPY
        // cells are hidden even when they are in that list, because that check comes first.
        val translationIds = mutableListOf<String>()
        translationIds.apply {
            addAll(target.imgTypeLayerIds)
            addAll(target.translationTypeLayerIds)
        }
        rootView!!.getModelCells().forEach {
            val staticModelCellView = it as StaticModelCellView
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
        currentLayerId = layerId ?: ""
    }

    override fun isAboveMediaLayer(layerId: String): Boolean {
        return layerIds.contains(layerId)
    }

    override fun isBelowMediaLayer(layerId: String): Boolean {
        return belowMediaLayerIds.contains(layerId)
    }

    // 按类名加载类，找不到时抛出 JSON 解析异常
    fun classForName(className: String): Class<*> {
        // A missing class is turned into a JsonParseException, so it surfaces as a JSON parse
        // error.
        return try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            throw JsonParseException(e.message)
        }
    }

    override fun isAIGCAction(action: IAction): Boolean {
        // AIGC actions are cloud actions whose style is aiGenerate.
        return action.type == ActionType.CLOUDALGO.type && action.style == "aiGenerate"
    }

    override fun keepBmpEdit(layerId: String) {
        getLayerKey(layerId)
        // Restarts the layer's current action. The source path is reset from the cell, and the
        // chain is dispatched with IO from the current action type.
        val type = paramCenter.getActionType(layerId)
        val editParam = paramCenter.getLayerEditParam(layerId)
        val cellView = getCellViewViaLayerId(layerId)
        if (cellView != null) {
            editParam.setSourcePath(cellView.staticElement.localImageSrcPath ?: "")
            if (cellView.viewType == CellTypeEnum.FRONT.viewType) {
                // For a FRONT cell, the expected count of pictures is its image-type views, plus
                // one for the cell itself when it is not among them; for example, two BG views
                // give 3.
                var size = cellView.imgTypeLayerViews.size
                // 自身不在图片图层列表中时也计入
                if (!cellView.imgTypeLayerViews.contains(cellView)) {
                    size++
                }
                takeEffectCount = size
                Log.d("edit_param", "keepBmpEdit takeEffectCount = $size")
            }
        }
        dispatchParamEdit(layerId, type)
    }

    fun getParamEditCallbacks(): CopyOnWriteArrayList<IParamEditCallback> {
        return paramEditCallbacks
    }

    fun getLogTag(): String {
        return logTag
    }

    override fun processEffectByLayerId(layerId: String, callback: ((Boolean) -> Unit)?) {
        startProcessEffectByLayerId(layerId, callback)
    }

    fun getCounter(): Int {
        return takeEffectCount
    }

    fun setRecoverCallback(callback: ((Boolean) -> Unit)?) {
        recoverCallback = callback
    }

    override fun recoverBmpFromLastEditParam(layerId: String) {
        val cellView = getCellViewViaLayerId(layerId) ?: return
        // The param is restored before the cell recovers its bitmap from it.
        paramCenter.restoreLayerParam(cellView.getContext(), layerId)
        cellView.recoverBitmap()
    }

    override fun recoverEditParamsFromJson(editPath: String, actionPath: String) {
        // Takes the two files written by saveEditParamsToJson, including their suffixes.
        paramCenter.restoreEditParams(editPath)
        paramCenter.restoreActions(actionPath)
    }

    override fun recoverTextEffectFile(
        config: IDynamicTextConfig?,
        targetConfig: IDynamicTextConfig?,
        callback: ((Boolean) -> Unit)?
    ) {
        // Having nothing to restore counts as success: the callback gets true when the config or
        // either text config is missing.
        if (this.config != null && config != null && targetConfig != null) {
            restoreTextEffectFile(config, targetConfig) { callback?.invoke(it) }
            return
        }
        callback?.invoke(true)
    }

    override fun getBgColor(): Int = bgColor

    fun setCellIndex(cellIndex: Int) {
        // The value stored is the background colour that getBgColor returns.
        this.bgColor = cellIndex
    }

    override fun releaseAllStaticCellView(layerId: String?) {
        // Only story templates release anything. A cell is kept when it is the given layer or one
        // of that layer's translation-type or image-type views. Every other cell releases its
        // element and bitmap, together with its BG and COPY views. Afterwards all edit params are
        // cleared, the kept layer's included.
        if (isStoryTemplate()) {
            val count = rootView!!.childCount
            if (count > 0) {
                for (i in 0 until count) {
                    val v = rootView!!.getChildAt(i)
                    if (v is StaticModelCellView) {
                        val tmp = v
                        var needRemain = layerId == tmp.layerId
                        val translationViews = tmp.translationTypeLayerViews
                        val imgViews = tmp.imgTypeLayerViews
                        layerId?.run {
                            getCellViewViaLayerId(layerId)?.translationTypeLayerViews?.forEach {
                                if (it.layerId == tmp.layerId) {
                                    needRemain = true
                                }
                            }
                            getCellViewViaLayerId(layerId)?.imgTypeLayerViews?.forEach {
                                if (it.layerId == tmp.layerId) {
                                    needRemain = true
                                }
                            }
                        }
                        if (!needRemain) {
                            LogUtil.logD(logTag, "release layer:" + tmp.layerId)
                            tmp.releaseElement()
                            tmp.releaseBitmap()
                            translationViews.forEach { item ->
                                if (item.viewType == CellTypeEnum.BG.viewType
                                    || item.viewType == CellTypeEnum.COPY.viewType
                                ) {
                                    item.releaseElement()
                                    item.releaseBitmap()
                                }
                            }
                            imgViews.forEach { item ->
                                if (item.viewType == CellTypeEnum.BG.viewType
                                    || item.viewType == CellTypeEnum.COPY.viewType
                                ) {
                                    item.releaseElement()
                                    item.releaseBitmap()
                                }
                            }
                        }
                    }
                }
            }
            paramCenter.clearEditParams()
        }
    }

    override fun releaseEditParamP2_1() {
        paramCenter.releaseP2_1()
    }

    override fun releaseLayerBitmap(layerId: String?) {
        val layers = rootView?.getModelCells()
        // For a layer that exists, releases the bitmaps of cells other than that layer and its
        // image-type layers. FLOAT and STATIC cells are left alone.
        val needRemain = if (layerId == null) null else getCellViewViaLayerId(layerId)?.imgTypeLayerIds
        layers?.forEach {
            if (it.viewType != CellTypeEnum.FLOAT.viewType && it.viewType != CellTypeEnum.STATIC.viewType
                && (needRemain?.contains(it.layerId) == false && (layerId == null || it.layerId != layerId))
            ) {
                it.releaseBitmap()
            }
        }
    }

    override fun releaseLayerBitmapViaLayerId(layerId: String) {
        val cellView = getCellViewViaLayerId(layerId)
        // Image-type views other than FLOAT and STATIC release their bitmaps first, and then the
        // cell itself does.
        cellView?.imgTypeLayerViews?.forEach { item ->
            if (item.viewType != CellTypeEnum.FLOAT.viewType && item.viewType != CellTypeEnum.STATIC.viewType){
                item.releaseBitmap()
            }
        }
        cellView?.releaseBitmap()
    }

    override fun releaseView() {
        rootView?.recycle()
        rootView = null
    }

    override fun removeEditParamCallback(callbackI: IParamEditCallback) {
        this.paramEditCallbacks.remove(callbackI)
    }

    override fun removeStEdit(layId: String) {
        // Resets the layer's style-transfer fields and saves the param. A param that is not a
        // LayerEditParam is left as it is and only saved. The task that removes the effect then
        // runs on the main thread, and the cast requires the cell to be a StaticModelCellView.
        val param = getStEditParam(layId) as? LayerEditParam
        param?.face_id = ""
        param?.skin_id = ""
        param?.hair_id = ""
        param?.gender = ""
        param?.age = ""
        param?.emotion = ""
        param?.modId = ""
        param?.face_enabled = false
        param?.beauty_enabled = false
        param?.auto_match = true
        param?.multi_face = false
        param?.template_data = ""
        param?.match_source_path = ""
        param?.result_path = ""
        saveParamEdit(layId, true)
        val cellView = rootView!!.findCellViewByLayerId(layId)
        scope.launch(Dispatchers.Main) {
            removeStEditTask(cellView as StaticModelCellView, this@StaticEditComponent, layId)
        }
    }

    override fun replaceFloatSource(newSource: FloatSource, layerId: String, mirror: Boolean) {
        runFloatAction(newSource, layerId, mirror)
    }

    override fun resetEditableMediaLayerViaId(layerId: String) {
        rootView?.resetMediaLayer(layerId)
    }

    override fun resetTouchViewPivot(view: View) {
        touchView?.resetPivot(view)
    }

    override fun retryActions(layerId: String, finishBlock: (success: Boolean) -> Unit) {
        // finishBlock is kept in displayCallback. It is called with true on the main scope when
        // there is no cell or nothing to retry.
        displayCallback = finishBlock
        Log.d(logTag, "retryProcessEffect")
        val cellView = rootView?.findCellViewByLayerId(layerId)
        if (cellView == null) {
            scope.launch { displayCallback?.invoke(true) }
            return
        }
        // Components left attached by the cell's filter, multi-exposure or split-colour actions
        // are released first.
        releaseActionComponents(cellView)
        val actions = ArrayList<IAction>()
        val sourceTempList = ArrayList<ActionResult>()
        val tmpList = getLayerResults(layerId)
        if (tmpList.isNullOrEmpty().not()) {
            sourceTempList.addAll(tmpList!!)
        }
        // 去掉开头连续执行成功的动作
        val iterator = sourceTempList.iterator()
        // Results that succeeded before the first failure are dropped, so the retry starts at the
        // failed step. For example, [ok, fail, ok] leaves [fail, ok], which is 2 actions.
        while (iterator.hasNext()) {
            if (!iterator.next().success) {
                break
            }
            iterator.remove()
        }
        // 构建需要恢复执行的动作列表
        for (tmp in sourceTempList) {
            actions?.add(tmp.action)
            // For each action that needs a face, faces are detected on the layer's P2.1 and the
            // result is stored on the cell. The cast requires StaticModelCellView.
            if (isFaceRequiredType(tmp.action.type!!) || tmp.action.needFace == true) {
                val pureCover = getLayerP2_1BmpViaId(cellView.layerId)
                if (pureCover != null) {
                    (cellView as StaticModelCellView).setHasFace(FaceDetectEngine.detectFace(config?.getContext(), pureCover).faceCount > 0)
                }
            }
        }

        // 步数计数
        layerIndexMap[layerId] = actions.size
        // layerIndexMap now holds the number of steps left to run, which is 2 in the example above.
        if (actions.isNullOrEmpty().not()) {
            // A new uid is made before the actions start, so results from the earlier run of this
            // layer fail their uid check.
            generateTaskUid(layerId)
            handleAction(getCellViewViaLayerId(layerId)!!, actions!!)
        }else{
            scope.launch { displayCallback?.invoke(true) }
        }
    }

    override fun saveAdjustEdit() {
        touchView?.saveAdjust()
    }

    override fun saveBackgroundResult(
        layerId: String,
        frontBmp: Bitmap,
        newBackground: Bitmap,
        finishBlock: (() -> Unit)?
    ) {
        val taskUid = getTaskUid(layerId)
        handleAllBgEdit(taskUid, layerId, frontBmp, newBackground, true) { finishBlock?.invoke() }
    }

    override fun saveBeautyResult(
        layerId: String,
        beautyLevel: Float,
        smoothLevel: Float,
        beautyBitmap: Bitmap,
        finishBlock: (() -> Unit)?
    ) {
        // The cast inside the coroutine requires the cell to exist and to be a
        // StaticModelCellView.
        val cellView = rootView!!.findCellViewByLayerId(layerId)
        // This runs in GlobalScope, so it is not tied to scope and is not cancelled with it.
        GlobalScope.launch {
            saveBeautyResultTask(cellView as StaticModelCellView, beautyBitmap, this@StaticEditComponent, finishBlock)
        }
    }

    override fun saveBlurResult(
        layerId: String,
        blurType: FaceSegmentView.BokehType,
        blurLevel: Float,
        blurBitmap: Bitmap,
        isNeedRecord: Boolean,
        finishBlock: (() -> Unit)?,
    ) {
        saveBlurResultAsync(layerId, blurType, blurLevel, blurBitmap) { finishBlock?.invoke() }
    }

    override fun saveBokehResult(
        layerId: String,
        blurType: FaceSegmentView.BokehType,
        bokehLevel: Float,
        blurBitmap: Bitmap,
        maskBmp: Bitmap,
        isNeedRecord: Boolean,
        finishBlock: (() -> Unit)?,
    ) {
        applyBokehResult(layerId, blurType, bokehLevel, blurBitmap, maskBmp, isNeedRecord) { finishBlock?.invoke() }
    }

    override fun saveCombinationBmpResult(
        layerId: String,
        combinationSourceBmp: Bitmap,
        combinationMaskBmp: Bitmap,
        combinationBmp: Bitmap,
        sourceBmp: Bitmap,
        combinationName: String,
        combinationParams: String,
        isNeedRecord: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        // The saved result is recorded as an AI_AND_SEGMENT action carrying combinationParams.
        // Once saving is done, the combination task runs on scope if the cell exists; otherwise
        // finishBlock is called at once.
        saveSTResultAsync(
            layerId, combinationBmp, combinationSourceBmp, combinationMaskBmp, sourceBmp, createAction(
                ActionType.AI_AND_SEGMENT, ActionType.AI_AND_SEGMENT.type, combinationParams = combinationParams
            ), isNeedRecord
        ) {
            val cellView = getCellViewViaLayerId(layerId)
            if (cellView != null) {
                scope.launch {
                    saveCombinationBmpResultTask(cellView, combinationBmp, finishBlock, this@StaticEditComponent)
                }
            } else {
                finishBlock?.invoke()
            }
        }
    }

    override fun saveEditParamsToJson(editPath: String, actionPath: String): Pair<String, String> {
        // 在文件名中添加 "edit_param"
        val paramFilePath = "${editPath}_edit_param.json"
        // Suffixes are appended to the given prefixes; for example, draft gives
        // draft_edit_param.json and draft_edit_action.json. The returned pair holds those full
        // paths.
        val actionFilePath = "${actionPath}_edit_action.json"
        paramCenter.saveEditParams(paramFilePath)
        paramCenter.saveEditActions(actionFilePath)
        return Pair(paramFilePath, actionFilePath)
    }

    override fun saveFilterResult(
        layerId: String,
        filterPath: String,
        filterLevel: Float,
        filterBitmap: Bitmap,
        isNeedRecord: Boolean,
        finishBlock: (() -> Unit)?,
    ) {
        applyFilterAsync(layerId, filterPath, filterLevel, filterBitmap, isNeedRecord) { finishBlock?.invoke() }
    }

    override fun saveMakeupResult(
        layerId: String,
        res: Res?,
        makeupLevel: Float,
        makeupBitmap: Bitmap,
        finishBlock: (() -> Unit)?
    ) {
        val cellView = rootView!!.findCellViewByLayerId(layerId)
        // This runs in GlobalScope, so it is not tied to scope and is not cancelled with it.
        GlobalScope.launch {
            SaveMakeupResultBlock(cellView as StaticModelCellView, makeupBitmap, this@StaticEditComponent, finishBlock).run()
        }
    }

    // 自动处理回调
    private var autoProcessBlock: ((Boolean) -> Unit)? = null

    // 抠图保存回调
    private var callback_crop: (()->Unit)? = null

    override fun saveMultiExpResult(
        layerId: String,
        filePath: String?,
        sliderRatio: Float?,
        mat: FloatArray,
        resultBmp: Bitmap,
        needResult: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        saveMultiExpResultAsync(
            layerId,
            filePath,
            sliderRatio,
            mat,
            resultBmp,
            needResult
        ) {
            finishBlock?.invoke()
        }
    }

    override fun saveNewBgBmp(
        layerId: String,
        bgBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        applyBgEdit(layerId, bgBmp) { finishBlock() }
    }

    override fun saveNewBokehBmp(
        layerId: String,
        bokehBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        return saveNewBokehBmpAsync(layerId, bokehBmp) { finishBlock() }
    }

    override fun saveNewDoubleExposureBmp(
        layerId: String,
        doubleExposureBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        // finishBlock is moved onto scope, so it runs on the main thread.
        return saveNewDoubleExposureBmpAsync(layerId, doubleExposureBmp) {
            scope.launch {
                finishBlock()
            }
        }
    }

    override fun saveNewFilterBmp(
        layerId: String,
        filterBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        return saveNewFilterBmpAsync(layerId, filterBmp) { finishBlock() }
    }

    override fun saveNewSTBmp(
        layerId: String,
        sourceBmp: Bitmap,
        stBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        return replaceStBitmap(layerId, sourceBmp, stBmp) { finishBlock() }
    }

    override fun saveNewSplitColorBmp(
        layerId: String,
        splitBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        return saveNewSplitColorBmpAsync(layerId, splitBmp) { finishBlock() }
    }

    override fun saveNewStrokeBmp(
        layerId: String,
        strokeBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        return saveStrokeBmpAsync(layerId, strokeBmp) { finishBlock() }
    }

    override fun saveParamEdit(layerId: String, needResult: Boolean) {
        val editParam = paramCenter.getEditParam(layerId)
        // With needResult, the param is stored and P2.1 pictures are released through
        // releaseEditParamP2_1. Otherwise the param is reset and its result callback removed.
        if (needResult) {
            paramCenter.setEditParam(layerId, editParam)
            this.releaseEditParamP2_1()
        } else {
            editParam.reset()
            editParam.setResultCallback(null)
        }
    }

    override fun saveSTResult(
        layerId: String,
        stBmp: Bitmap,
        sourceBmp: Bitmap,
        iAction: IAction,
        needResult:Boolean,
        finishBlock: (() -> Unit)?
    ) {
        return saveSTResultAsync(
            layerId,
            stBmp,
            null,
            null,
            sourceBmp,
            iAction,
            needResult
        ) {
            finishBlock?.invoke()
        }
    }

    override fun saveSegmentResult(
        layerId: String,
        maskBitmap: Bitmap,
        orgmaskBitmap: Bitmap,
        segmentBitmap: Bitmap,
        sourceBitmap: Bitmap,
        kSizeLevel: KSizeLevel,
        needResult:Boolean,
        finishBlock: (() -> Unit)?
    ) {
        // Without a cell for the layer, nothing is saved and finishBlock is not called.
        val targetCellView =
            getRootView()?.findCellView(layerId) ?: return
        val elementPath: String? =
            targetCellView.staticElement.localImageSrcPath
        // The cell's source image path, or an empty string, is stored with the cut-out.
        return applyCutoutEdit(
            layerId,
            maskBitmap,
            orgmaskBitmap,
            segmentBitmap,
            sourceBitmap,
            elementPath ?: "",
            kSizeLevel,
            needResult
        ) {
            finishBlock?.invoke()
        }
    }

    override fun saveSplitColorsResult(
        layerId: String,
        editParam: SplitColorEditParam,
        splitColorsBitmap: Bitmap,
        needResult:Boolean,
        finishBlock: (() -> Unit)?
    ) {
        return this.saveSplitColorsResultAsync(layerId, editParam, splitColorsBitmap, needResult) { finishBlock?.invoke() }
    }

    @Throws(IOException::class)
    override fun saveStaticEditStoryConfig(cachePath: String?, config: IStoryConfig?): String? {
        return saveStoryConfig(this, cachePath, config)
    }

    override fun saveStrokeResult(
        layerId: String,
        strokeResultInfo: StrokeResultInfo,
        bytes: Bitmap?,
        needResult:Boolean,
        finishBlock: (() -> Unit)?
    ) {
        return saveStrokeResultAsync(
            layerId,
            strokeResultInfo, bytes,
            needResult
        ) {
            finishBlock?.invoke()
        }
    }

    override fun setAIGCHost(host: String) {
        ComponentConstants.aigcHost = host
    }

    override fun setAsyncActionListener(listenr: StatusListener) {
        asyncActionListener = listenr
    }

    override fun setAutoProcessBlock(block: ((Boolean) -> Unit)?) {
        autoProcessBlock = block
    }

    override fun setBitmapToLayer(imgPath: String, layerId: String) {
        // The root view shows the picture first, and then the path is stored as the param's image
        // path.
        getRootView()?.setLayerBitmapPath(layerId, imgPath)
        val param = paramCenter.getEditParam(layerId)
        param.imagePath = imgPath
        paramCenter.setEditParam(layerId, param)
    }

    override fun setCallback(callback: IStaticEditCallback?) {
        editCallback = callback
    }

    override fun setConfig(config: IStaticEditConfig) {
        // The config must be stored first, because the lines below read it back through
        // config.
        setEditConfig(config)
        // These values are shared through ComponentConstants, so they also reach any other code
        // that reads them.
        ComponentConstants.previewScaleHeight = config.getPreviewScaleHeight()
        ComponentConstants.previewScaleWidth = config.getPreviewScaleWith()
        ComponentConstants.seqImageLimit = config.getSeqImageLimit()
        // isEnabled then reports true only for templates opened from a saved story
        // (isFromMyStory).
        setEnabled(this.config!!.isFromMyStory())
        // Only the application context is stored, not the config's context itself.
        setContext(this.config!!.getContext().applicationContext)
        ComponentConstants.setViewSize(
            config.getViewWith().toInt(),
            config.getViewHeight().toInt()
        )
        // initCondition only launches the load on scope, so setConfig returns before the template
        // is ready; conditionReady reports when it is.
        initCondition()
        takeEffectCount = 0
    }

    override fun setCurrentLayerId(layerId: String) {
        getRootView()?.currentElementId = layerId
    }

    override fun setDyTextLayerVisible(layerId: String, isVisible: Boolean) {
        setTextVisible(layerId, isVisible)
    }

    override fun setEditParamCallback(callbackI: IParamEditCallback) {
        paramEditCallbacks.add(callbackI)
    }

    override fun setEditSaveBlockForCutout(saveBlock: (() -> Unit)?) {
        callback_crop = saveBlock
    }

    override fun setRect(rect: Rect) {
        rectView?.apply {
            setRect(rect)
            visibility = View.VISIBLE
        }
    }

    override fun setResToLayer(imgPath: Pair<String, String>, layerId: String, finishBlock: () -> Unit) {
        this.getRootView()?.apply {
            setLayerResource(layerId, imgPath) {
                // The pair's first path becomes the param's image path.
                val param = paramCenter.getEditParam(layerId)
                param.imagePath = imgPath.first
                paramCenter.setEditParam(layerId, param)
                val cell = getCellViewViaLayerId(layerId)
                // A cell without image-type views finishes here. A missing cell finishes here too,
                // since its null list counts as empty.
                if (cell?.imgTypeLayerViews.isNullOrEmpty()) {
                    finishBlock.invoke()
                }
                cell?.imgTypeLayerViews?.let {
                    // This local counter counts the
                    // updated layers so finishBlock fires when it reaches the list size, e.g. on
                    // the third of three layers.
                    var counter = 0
                    it.forEach { target ->
                        val param = paramCenter.getEditParam(target.layerId)
                        val imagePath = target.staticElement.localImageSrcPath ?: ""
                        param.imagePath = imagePath
                        paramCenter.setEditParam(target.layerId, param)
                        counter++
                        if (counter == cell.imgTypeLayerViews.size) {
                            finishBlock()
                        }
                    }
                }
            }
        }
    }

    override fun setTencentFaceDriverHost(host: String) {
        ComponentConstants.tencentFaceDriverHost = host
    }

    override fun showAllLayerBitmap() {
        getRootView()?.getModelCells()?.forEach {
            if (it.viewType != CellTypeEnum.FLOAT.viewType) {
                it.p2Bitmap
            }
        }
    }

    override fun showAllLayers() {
        getRootView() ?: return
        getRootView()!!.getModelCells().forEach {(it as StaticModelCellView).apply {
            visibility = View.VISIBLE
        }}
    }

    override fun showTargetLayer(layerId: String) {
        getRootView() ?: return
        val target = getCellViewViaLayerId(layerId) as StaticModelCellView?
        target?.apply {
            visibility = View.VISIBLE
        }
    }

    override fun setOnePixelGroup(group: ViewGroup?) {
        // The old group is emptied before it is replaced, but it stays attached to its parent.
        if (onePixelGroup != null) {
            onePixelGroup!!.removeAllViews()
        }
        onePixelGroup = group
    }

    override fun splitColorEdit(
        layerId: String,
        value: Float, minValue: Float,
        highValue: Float, filterPath: String, onePixelGroup: ViewGroup
    ) {
        val layerView = getCellViewViaLayerId(layerId)
        val editParam = paramCenter.getEditParam(layerId)
        val context = layerView!!.getContext()
        // The high picture comes from the param's filter path. The base comes from the param's
        // bitmap or from the default path for SPLITCOLORS, and a missing picture on either side
        // ends with SOURCE_BMP_NULL. The non-null assertion on the cell throws for an unknown
        // layer id.
        val highBmp: Bitmap? = if (editParam.getFilterPath().isEmpty()) {
            null
        } else BitmapLoader.load(context, editParam.getFilterPath())
        if (highBmp == null || highBmp.isRecycled) {
            notifyEditError(ActionType.SPLITCOLORS, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        var bmp = editParam.getBitmap()
        if (bmp == null || bmp.isRecycled) {
            bmp = BitmapLoader.load(context, paramCenter.getDefaultPath(layerId, ActionType.SPLITCOLORS))
        }
        if (bmp == null || bmp.isRecycled) {
            notifyEditError(ActionType.SPLITCOLORS, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        val stickerEditParam = SplitColorEditParam(filterPath, 1f, highValue, value, minValue)
        val uid = getTaskUid(layerId)
        // Split colour continues the chain with IO dispatch in every case.
        return applySplitColorEdit(uid, layerView.getContext(), onePixelGroup, layerId, stickerEditParam, bmp, highBmp) { resultUid ->
            if (resultUid != getTaskUid(layerId)) {
                notifyEditError(ActionType.SPLITCOLORS, StaticEditError.TASK_UID_ERROR)
                return@applySplitColorEdit
            }
            val action = paramCenter.getActionType(layerId, ActionType.SPLITCOLORS)
            dispatchParamEdit(layerId, action)
        }
    }

    override fun stEdit(layId: String, stName: BokehEditParams, needResult: Boolean) {
        val layerView = getCellViewViaLayerId(layId)
        if (layerView == null) {
            notifyEditError(ActionType.STYLE_TRANSFORM, StaticEditError.LAYER_ID_ERROR)
            return
        }

        val editParam = paramCenter.getEditParam(layId)
        // The source is the param's bitmap, or the decoded source path when the bitmap is missing.
        var bmp = editParam.getBitmap()
        if ((bmp == null || bmp.isRecycled) && !TextUtils.isEmpty(editParam.getSourcePath())) {
            bmp = BitmapLoader.load(layerView.getContext(), editParam.getSourcePath())
        }
        if (bmp == null || bmp.isRecycled) {
            notifyEditError(ActionType.STYLE_TRANSFORM, StaticEditError.SOURCE_BMP_NULL)
            return
        }
        return applyContainerFilter(getTaskUid(layId), layerView.getContext(), layId, stName, bmp) { uid ->
            if (uid != getTaskUid(layId)) {
                notifyEditError(ActionType.STYLE_TRANSFORM, StaticEditError.TASK_UID_ERROR)
                return@applyContainerFilter
            }
            val action = paramCenter.getActionType(layId, ActionType.STYLE_TRANSFORM)
            if (needResult) {
                dispatchParamEdit(layId, action)
            } else {
                dispatchParamEditNoIO(layId, action)
            }
        }
    }

    private var selectionCallback: ((Boolean) -> Unit)? = null

    override fun startAIGCByJobId(jobId: String, cellView: IStaticCellView, action: IAction) {
        // A new uid marks the start of this job, so earlier results for the layer are dropped.
        generateTaskUid(cellView.layerId)
        actionStates[cellView.layerId] = false
        val type = action.toActionType()
        // Each action type is recorded once, so clearResForDefaultAction can release its component
        // later.
        if (type != null && !actionTypes.contains(type)) {
            actionTypes.add(type)
        }
        // The job runs on a new main scope of its own, not on scope.
        CoroutineScope(Dispatchers.Main).launch {
            val job = async(Dispatchers.IO) {
                val editParam = paramCenter.getLayerEditParam(cellView.layerId)
                // Decoding runs on the IO dispatcher. A null decode result goes on to
                // startAIGCByJobId, which reports the action as failed.
                ResDecoderUtil.loadBitmap(cellView.getContext(), editParam.inputBmpPath)
            }
            val bitmap = job.await()
            // The bitmap goes to the interface overload together with the layer's cache path. The
            // completion callback marks the layer's state true whatever the result is.
            startAIGCByJobId(
                jobId,
                getTaskUid(cellView.layerId),
                bitmap,
                buildCachePath(getConfig()?.templateId ?: "", cellView.layerId, bitmap),
                cellView,
                action,
                getListener()
            ) { _, _, _ ->
                actionStates[cellView.layerId] = true
            }
        }
    }

    override fun strokeEdit(
        layId: String, strokeType: StrokeType, strokeRes: String, width: Float, offsetX: Float?,
        offsetY: Float?, color: String?, rootPath: String, isNeedIOResult: Boolean
    ) {
        val cellView = getCellViewViaLayerId(layId)
        if (cellView == null) {
            notifyEditError(ActionType.OUTLINE, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val editParam = paramCenter.getLayerEditParam(layId)
        // Stroke starts from the picture at the param's input path. An empty path or a failed
        // decode ends with SOURCE_BMP_NULL.
        val bitmap = if (editParam.inputBmpPath.isEmpty()) null
        else ResDecoderUtil.loadBitmap(cellView.getContext(), editParam.inputBmpPath)
        if (bitmap != null && !bitmap.isRecycled) {
            applyStroke(
                getTaskUid(layId), layId, strokeType, strokeRes, width, offsetX, offsetY, color,
                rootPath, bitmap, cellView.getContext()
            ) { taskUid ->
                if (taskUid != getTaskUid(layId)) {
                    notifyEditError(ActionType.OUTLINE, StaticEditError.TASK_UID_ERROR)
                    return@applyStroke
                }
                // The next action comes from resolveActionType.
                val type = paramCenter.resolveActionType(layId, ActionType.OUTLINE)
                if (isNeedIOResult) {
                    dispatchParamEdit(layId, type)
                } else {
                    dispatchParamEditNoIO(layId, type)
                }
            }
            return
        }
        notifyEditError(ActionType.OUTLINE, StaticEditError.SOURCE_BMP_NULL)
    }

    override fun updateRectBorderWidth(width: Int) {
        rectView?.setBorderWidth(width)
    }

    override fun updateRectColor(color: Int) {
        rectView?.setBorderColor(color)
    }

    /**
     * Selects a layer for editing. Story templates first restore the selected layer's bitmaps and
     * release cells unrelated to it. FRONT and FLOAT layers then become the current element, are
     * disabled through enableLayerViaId, and are handed to the touch view with the layers that
     * move with them; they also get the selection rectangle. A dynamic text layer instead hides
     * the touch view and becomes the only text in edit mode.
     */
    override fun updateSelectedLayer(layerData: LayerData) {
        if (isStoryTemplate()) {
            val cellView = getCellViewViaLayerId(layerData.id)
            if (cellView != null) {
                // The selected cell's param is restored before the cell and its BG and COPY views
                // recover their bitmaps.
                paramCenter.restoreLayerParam(cellView.getContext(), cellView.layerId)
                cellView.recoverBitmap()
                cellView.translationTypeLayerViews.forEach {
                    if ((it.viewType == CellTypeEnum.BG.viewType)||
                        (it.viewType == CellTypeEnum.COPY.viewType)) {
                        it.recoverBitmap()
                    }
                }

                cellView.imgTypeLayerViews.forEach {
                    if ((it.viewType == CellTypeEnum.BG.viewType)||
                        (it.viewType == CellTypeEnum.COPY.viewType)) {
                        it.recoverBitmap()
                    }
                }

            }


            var childCount = getRootView()!!.childCount

            if (childCount > 0) {
                for (i in 0 until childCount) {
                    val view = getRootView()!!.getChildAt(i)
                    if (view is StaticModelCellView) {
                        // A cell is kept when it is the selected one or one of its
                        // translation-type or image-type views. Any other cell releases its
                        // element and bitmap, along with those of its BG and COPY views. Nothing
                        // is released when the id has no cell.
                        cellView?.let { it ->
                            val keepLayers = mutableListOf<IStaticCellView>()
                            keepLayers.addAll(it.translationTypeLayerViews)
                            var keepEdit = view.layerId == cellView.layerId
                            keepLayers.forEach { layerView ->
                                if (layerView.layerId == view.layerId) {
                                    keepEdit=true
                                }
                            }
                            cellView.imgTypeLayerViews.forEach { layerView ->
                                if (layerView.layerId == view.layerId) {
                                    keepEdit=true
                                }
                            }
                            if(!keepEdit){
                                view.releaseElement()
                            view.releaseBitmap()
                            view.translationTypeLayerViews.forEach {
                                if ((it.viewType == CellTypeEnum.BG.viewType)||
                                    (it.viewType == CellTypeEnum.COPY.viewType)) {
                                    it.releaseElement()
                                    it.releaseBitmap()
                                }
                            }
                            view.imgTypeLayerViews.forEach {
                                if ((it.viewType == CellTypeEnum.BG.viewType)||
                                    (it.viewType == CellTypeEnum.COPY.viewType)) {
                                    it.releaseElement()
                                    it.releaseBitmap()
                                }
                            }}

                        }
                    }
                }
            }
        }
        touchView?.bringToFront()
        touchView?.visibility = View.VISIBLE
        var keepLayers: List<IStaticCellView> = emptyList()
        if (layerData.type == CellTypeEnum.FRONT.viewType
            || layerData.type == CellTypeEnum.FLOAT.viewType) {
            setCurrentLayerId(layerData.id)
            val translationTypeLayerViews = getCellViewViaLayerId(layerData.id)
            enableLayerViaId(layerData.id, false)
            if (translationTypeLayerViews != null) {
                // A FRONT layer edits itself together with its BG and COPY translation layers,
                // itself first. A FLOAT layer edits its translation layers. The last argument to
                // setEditLayers is false for a front layer and true for a float one.
                if(translationTypeLayerViews.viewType==CellTypeEnum.FRONT.viewType){
                    val temp = translationTypeLayerViews.translationTypeLayerViews.filter { it.viewType==CellTypeEnum.BG.viewType ||
                            it.viewType==CellTypeEnum.COPY.viewType
                    }.toMutableList()
                    temp.add(0,translationTypeLayerViews)
                    keepLayers = temp
                    getTouchView()?.setEditLayers(translationTypeLayerViews.layerId, temp,false)
                }else{
                    keepLayers = translationTypeLayerViews.translationTypeLayerViews
                    getTouchView()?.setEditLayers(translationTypeLayerViews.layerId, keepLayers, true)

                }
                var layerRect: Rect? = null
                // FRONT layers use the cell's screen rectangle, and FLOAT layers use the scaled
                // image rectangle.
                layerRect =
                    if (translationTypeLayerViews.viewType == CellTypeEnum.FRONT.viewType) {
                        getLayerScreenRect(layerData.id)
                    } else {
                        getLayerBitmapRect(layerData.id)
                    }
                if (layerRect != null) {
                    refreshLayerRect(layerRect)
                    getTouchView()?.setLayerRect(layerRect)
                }
            }
            // When the touch view reports a new rectangle, an image cell recomputes its own screen
            // rectangle, and other cells use the reported one.
            touchView?.setRectCallback { rect ->
                getCurrentEditCellView()?.let {
                    if (it.layer.type == "image") {
                        val rect = getLayerScreenRect(it.layerId!!)
                        refreshLayerRect(rect!!)
                    } else {
                        refreshLayerRect(rect)
                    }
                } ?: refreshLayerRect(rect)
            }
            val keepLayerIds = mutableListOf<String>()
            for (view in keepLayers) {
                keepLayerIds.add(view.layerId)
            }
            // 如果点击的是DyText，则将除当前dyText之外的其余dyText设置为非编辑状态
        } else if (layerData.type == CellTypeEnum.DYTEXT.viewType) {
            // 隐藏
            touchView?.visibility = View.GONE
            getRootView()?.let { root ->
                root.dyTextViews.forEach {
                    it?.setInEdit(false)
                    it?.setHandleTouch(false)
                }
                val selectedView = root.getDyTextView(layerData.id)
                selectedView?.setInEdit(true)
                selectedView?.setHandleTouch(true)
                refreshLayerRect(selectedView!!.getBorderRectOnScreen())
            }
        }

    }

    fun setExecutorService(executorService: ExecutorService) {
        executor = executorService
    }

    override fun updateDyTextLayer(layerId: String, editConfig: IDynamicTextConfig) {
        setTextConfig(layerId,editConfig)
    }

    override fun updateAeTextView(aetext: String, layerId: String) {
        getRootView()?.aeTextViews?.forEach {
            if (it.aeTextLayer?.id == layerId) {
                it.setTextContent(aetext)
                // The text is set on the view and written into the layer's property as well; the
                // assertions require that property to exist.
                it.aeTextLayer!!.property!!.text= aetext
            }

        }
    }

    override fun updateBackground(layerId: String, frontBmp: Bitmap, newBackground: Bitmap, callback: (() -> Unit)?) {
        // An invalid background skips the edit, but the callback still runs, on scope.
        if(BitmapUtils.isBitmapValid(newBackground)){
            applyBgEditWithCallback(getTaskUid(layerId),layerId,frontBmp, newBackground,true){

                callback?.invoke()
            }
        }else{
            scope.launch {

                callback?.invoke()
            }
        }

    }

    /**
     * Stored by setEditConfig and read through config.
     */
    internal var editConfig: IStaticEditConfig? = null

    override fun updateTargetLayerImg(
        bitmap: Bitmap,
        localPath: String,
        layerId: String,
        type: BitmapType
    ) {
        val RootView = getRootView() ?: return
        val cellView = RootView.getCellView(layerId)
        when (type) {
            // STROKE and FRONT also record the new path on the element, while BG puts the picture
            // on the layer's background cell.
            BitmapType.STROKE -> {
                cellView?.strokeImageView?.setImageBitmap(bitmap)
                cellView?.staticElement?.strokeImgPath = localPath
            }

            BitmapType.BG -> {
                val bgCellView = getRootView()?.getBgCellView(cellView?.staticElement?.getLayerId())
                bgCellView?.frontStaticImageView?.setImageBitmap(bitmap)
            }

            BitmapType.FRONT -> {
                cellView?.frontStaticImageView?.setImageBitmap(bitmap)
                cellView?.staticElement?.localImageSrcPath = localPath
            }

            else -> {}
        }
    }

    override fun bokehEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        baseBmp: Bitmap,
        sourceBmp: Bitmap,
        onResult: (String?) -> Unit
    ) = super<BokehEditInterface>.bokehEdit(taskUid, cellView, actions, action, baseBmp, sourceBmp, onResult)

    fun setFinishCallback(func: (() -> Unit)?) {
        callback = func
    }

    override fun videoSegmentEdit(layId: String, isNeedIOResult: Boolean) {
        val cellView = getCellViewViaLayerId(layId)
        if (cellView == null) {
            notifyEditError(ActionType.VIDEO_SEGMENT, StaticEditError.LAYER_ID_ERROR)
            return
        }
        val param = paramCenter.getParam(layId)
        val bitmap = if (!TextUtils.isEmpty(param.getSourcePath())) {
            loadBitmapFromPath(cellView.getContext(), param.getSourcePath())
        } else {
            null
        }
        if (bitmap != null && !bitmap.isRecycled) {
            // The video segment step passes the decoded source to applyDoubleExposure. Its result
            // continues the chain through dispatchEditResult or its no-IO form.
            applyDoubleExposure(getTaskUid(layId), cellView.getContext(), cellView, layId, bitmap) {
                if (it != getTaskUid(layId)) {
                    notifyEditError(ActionType.VIDEO_SEGMENT, StaticEditError.TASK_UID_ERROR)
                    return@applyDoubleExposure
                }
                val actionType = paramCenter.getActionType(layId, ActionType.VIDEO_SEGMENT)
                if (isNeedIOResult) {
                    dispatchEditResult(this, layId, actionType)
                } else {
                    dispatchEditResultNoIO(this, layId, actionType)
                }
            }
            return
        }
        notifyEditError(ActionType.VIDEO_SEGMENT, StaticEditError.SOURCE_BMP_NULL)
    }

    /**
     * These overrides pick one interface's implementation by name through super<...>.
     */
    override fun mergeStrokeBitmaps(baseMap: Bitmap, strokeMap: Bitmap?): Bitmap =
        super<StrokeEditInterface>.mergeStrokeBitmaps(baseMap, strokeMap)

    override fun floatEdit(cellView: IStaticCellView, srcMap: Bitmap, maskMap: Bitmap) =
        super<FloatEditInterface>.floatEdit(cellView, srcMap, maskMap)

    override fun filterEdit(
        taskUid: String?,
        layerId: String,
        v: Boolean,
        fragmentShader: String,
        params: Bitmap,
        alpha: Float,
        func: (String?) -> Unit
    ) = super<FilterEditInterface>.filterEdit(taskUid, layerId, v, fragmentShader, params, alpha, func)

    fun setTouchView(touchView: EditTouchView?) {
        this.touchView = touchView
    }

    override fun tencentFaceEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        action: IAction,
        onResult: (String, ActionResult, String?) -> Unit
    ) = super<TencentFaceDriverEditInterface>.tencentFaceEdit(taskUid, cellView, action, onResult)

    override fun doubleExposeEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        sourceBmp: Bitmap,  //底图
        compareBmp: Bitmap, //混合图
        maskPath: String,   //mask
        onResult: (String, ActionResult, String?) -> Unit
    ) = super<DoubleExposEditInterface>.doubleExposeEdit(
        taskUid,
        cellView,
        actions,
        action,
        sourceBmp,
        compareBmp,
        maskPath,
        onResult
    )

    override fun setEnabled(v: Boolean) {
        enabled = v
    }

    @SuppressLint("SuspiciousIndentation")
    override fun aigcEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        action: IAction,
        onResult: (String, ActionResult, String?) -> Unit
    ) = super<AIGCEditInterface>.aigcEdit(taskUid, cellView, action, onResult)

    override fun strokeEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        outLine: (String, ActionResult, String?) -> Unit
    ) = super<StrokeEditInterface>.strokeEdit(taskUid, cellView, actions, action, outLine)

    override fun setEditConfig(editConfig: IStaticEditConfig?) {
        this.editConfig = editConfig
    }

    override fun splitColorEdit(
        taskUid: String?,
        cellView: IStaticCellView,
        rootAction: IAction,
        filterPath: String,
        splitBmp: Bitmap,
        blendBmp: Bitmap?,
        onResult: (Bitmap?, String?) -> Unit
    ) = super<SplitColorEditInterface>.splitColorEdit(
        taskUid,
        cellView,
        rootAction,
        filterPath,
        splitBmp,
        blendBmp,
        onResult
    )

    override fun setContext(context: Context?) {
        this.context = context
    }

    override fun setResToLayer(imgPaths: List<Pair<String, String>>, finishBlock: () -> Unit) {
        val rootView =
            getRootView() ?: return
        val modelCells = rootView.getModelCells()
        // Pictures are handed to the editable media cells in cell order; for example, three paths
        // and four editable media cells fill the first three. finishBlock fires when the number of
        // finished loads equals the number of paths, so it is not called when there are fewer such
        // cells than paths.
        var finishCount = 0
        var index = 0
        modelCells.forEachIndexed { position, viewData ->
            val elementData = viewData.staticElement
            if (elementData.layer?.type == "media" && elementData.editbale == 1 && index < imgPaths.size) {
                val resPath = imgPaths[index]
                rootView.setLayerResource(
                    elementData.getLayerId(),
                    resPath
                ) {
                    finishCount++
                    val cellView = modelCells[position]
                    paramCenter.setBitmapPath(
                        cellView.layerId,
                        cellView.staticElement.localImageTargetPath ?: ""
                    )
                    if (finishCount == imgPaths.size) {
                        finishBlock()
                    }
                }

                index++

            }
        }
    }

    /**
     * 将图片设置到可编辑的媒体图层
     */
    override fun setBitmapToLayer(imgPaths: List<String>) {
        val rootView =
            getRootView() ?: return
        val modelCells = rootView.getModelCells()
        var index = 0
        // Paths go to the editable media cells in cell order, and extra paths are ignored.
        modelCells.forEach { viewData ->
            val elementData = viewData.staticElement
            if (elementData.layer?.type == "media" && elementData.editbale == 1 && index < imgPaths.size) {
                val resPath = imgPaths[index]
                rootView.setLayerBitmap(elementData.getLayerId(), resPath)
                index++
            }
        }

        // Then every cell's param records its target image path.
        modelCells.forEach {
            paramCenter.setBitmapPath(
                it.layerId,
                it.staticElement.localImageTargetPath ?: ""
            )
        }

        //将模版的data里面的数据渲染item中
        for (cellView in modelCells) {
            // Image-type layers get the image path of the cell they belong to.
            cellView as? StaticModelCellView ?: continue
            val layerData = cellView.imgTypeLayerViews
            layerData?.forEach {
                val param = paramCenter.getParam(it.layerId)
                param.imagePath = cellView.staticElement.localImageTargetPath ?: ""
                paramCenter.putParam(it.layerId, param)
            }
        }
    }

    override fun keepBmpEdit(layerId: String, actionType: ActionType, forceMainTask: Boolean) {
        // A new uid is made first, so results still in flight for the layer are dropped.
        // forceMainTask picks the dispatch with IO, and isNotParamAction is passed along.
        generateTaskUid(layerId)
        val actionList =
            paramCenter.getActionType(
                layerId,
                actionType,
            )
        if (forceMainTask) {
            dispatchParamEdit(this, layerId, actionList, actionType.isNotParamAction())
        } else {
            dispatchParamEditNoIO(this, layerId, actionList, actionType.isNotParamAction())
        }
    }

    override fun updateTargetLayerImg(bitmap: Bitmap, layerId: String, type: BitmapType) {
        val RootView = getRootView() ?: return
        val cellView = RootView.getCellView(layerId)
        when (type) {
            BitmapType.STROKE -> {
                cellView?.strokeImageView?.setImageBitmap(bitmap)
            }

            BitmapType.BG -> {
                val bgCellView = getRootView()?.getBgCellView(cellView?.staticElement?.getLayerId())
                bgCellView?.frontStaticImageView?.setImageBitmap(bitmap)
            }

            BitmapType.FRONT -> {
                // The old front bitmap is recycled after the new one is set, so anything else
                // still holding it must not draw it.
                val srcBitmap = (cellView?.frontStaticImageView?.drawable as? BitmapDrawable)?.bitmap
                cellView?.frontStaticImageView?.setImageBitmap(bitmap)
                srcBitmap?.takeIf { !it.isRecycled }?.let {
                    it.recycle()
                }
            }

            else -> {}
        }
    }

    override fun getLayerData(layerId: String): ILayerImageData {
        val viewData = getRootView()!!.getCellView(layerId)!!
        // Both lookups must succeed. A cell of any other type is described like a BG layer.
        return when {
            viewData.viewType == CellTypeEnum.FRONT.viewType -> buildLayerData(viewData)
            viewData.viewType == CellTypeEnum.FLOAT.viewType -> buildFloatLayerData(
                viewData
            )

            viewData.viewType == CellTypeEnum.BG.viewType -> buildImageLayerData(layerId)
            viewData.viewType == CellTypeEnum.COPY.viewType -> buildCopyLayerData(layerId)
            else -> buildImageLayerData(layerId)
        }
    }

    override fun applyFilterAsync(
        layerId: String,
        filterPath: String,
        strength: Float,
        onePixelBitmap: Bitmap,
        isSaveBmp: Boolean,
        finishBlock: () -> Unit
    ) = saveFilterResultAsync(layerId, filterPath, strength, onePixelBitmap, isSaveBmp, finishBlock)

    /** Records the filter result on the layer's param and, when asked, shows it on the layer. */
    override fun setLayerFilterResult(
        layerId: String,
        onePixelFilterBitmap: Bitmap?,
        filterPath: String,
        filterResultPath: String,
        filterStrength: Float,
        shouldUpdateLayer: Boolean
    ) {
        onePixelFilterBitmap ?: return
        // The last argument is true only when a result path was given.
        updateFilterParam(layerId, onePixelFilterBitmap, filterPath, filterResultPath, filterStrength, filterResultPath.isNotEmpty())
        if (shouldUpdateLayer) {
            // With shouldUpdateLayer, the cell shows the result cut to its mask.
            getCellViewViaLayerId(layerId)?.let { it.p2Bitmap = filterFloatBitmap(it, onePixelFilterBitmap) }
        }
    }

    /** Keeps a copy of the blurred picture as the layer's bokeh (the caller frees its own). */
    override fun updateLayerBokeh(layerId: String, bokenType: FaceSegmentView.BokehType?, strength: Float, bitmap: Bitmap?) {
        // A null type keeps the type already on the layer's param.
        val type = bokenType ?: paramCenter.getEditParam(layerId).getBokehType()
        replaceBokehBitmap(layerId, type, strength, bitmap?.copy(Bitmap.Config.ARGB_8888, true))
    }

    override fun applyBokehResult(
        layerId: String,
        bokenType: FaceSegmentView.BokehType,
        strength: Float,
        resultBmp: Bitmap,
        maskBmp: Bitmap,
        isNeedIOResult: Boolean,
        finishBlock: () -> Unit
    ) = saveBokehResultAsync(layerId, bokenType, strength, resultBmp, maskBmp, isNeedIOResult, finishBlock)

    /** A result for a cell keeps only the part its cut-out mask covers; without a mask it stays whole. */
    fun filterFloatBitmap(cellView: IStaticCellView, bitmap: Bitmap): Bitmap {
        // The mask is decoded on every call. With a mask, the result comes from getDstInBitmap
        // applied to a mutable copy, so the input bitmap itself is not passed in. Without a mask,
        // the input object is returned.
        val mask = cellView.maskBitmapPath.takeIf { it.isNotEmpty() }
            ?.let { BitmapLoader.loadBitmap(cellView.getContext(), it) } ?: return bitmap
        return BitmapUtils.getDstInBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true), mask)
    }

    /** The base picture with the layer's P2.1 and then its result laid over it, each stretched to the base. */
    private fun blendBitmaps(base: Bitmap, p21Bitmap: Bitmap, resultBitmap: Bitmap?): Bitmap {
        val out = base.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = android.graphics.Canvas(out)
        val rect = Rect(0, 0, out.width, out.height)
        // A null source rectangle draws the whole bitmap stretched into rect; for example, a
        // 500×500 P2.1 over a 1000×1000 base fills it at twice the size.
        canvas.drawBitmap(p21Bitmap, null, rect, null)
        resultBitmap?.let { canvas.drawBitmap(it, null, rect, null) }
        return out
    }

    /** The key the layer's files are stored under: template and layer. */
    private fun getLayerKey(layerId: String): String = "${config?.templateId ?: ""}_$layerId"

    /** The layer's last result becomes its current picture (P2.1); with needIO it is to be saved. */
    internal fun takeEffectForEdit(layerId: String, param: LayerEditParam, needIO: Boolean) {
        // Without a current action type nothing changes, not even the save flag. The action's path
        // becomes P2.1 only when it names an existing file.
        val type = paramCenter.getActionType(layerId) ?: return
        val path = param.getPathForAction(type)
        if (File(path).isFile) param.setP2_1Path(path)
        param.setNeedSave(needIO)
    }

    /** Float edit is left out when the template has no float layer to show it. */
    internal fun func_closeFloatEditWithModels(): Boolean = rootView?.floatMediaCells.isNullOrEmpty()

    override fun setTextConfig(layerId: String, config: IDynamicTextConfig) {
        config.layerId = layerId
        rootView?.getDyTextView(layerId)?.setConfig(config)
        // An existing config with the same layer id is replaced in place, keeping the list order;
        // otherwise the config is appended. For example, updating b in [a, b] still leaves two
        // entries.
        val index = dynamicTextConfigs.indexOfFirst { it.layerId == layerId }
        if (index >= 0) dynamicTextConfigs[index] = config else dynamicTextConfigs.add(config)
        dynamicTextConfigMap[layerId] = config
    }

    private fun setTextVisible(layerId: String, visible: Boolean) {
        rootView?.getDyTextView(layerId)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Puts a dynamic text over the template under layerId, at the place its config (or the layout's
     * text layer) gives; with needCache its effect file is first copied into the template's folder.
     */
    private fun addTextLayer(
        needCache: Boolean,
        layerId: String,
        textPath: String?,
        layout: Layout?,
        textConfig: IDynamicTextConfig,
        finishBlock: () -> Unit
    ) {
        val root = rootView ?: return
        val editConfig = config ?: return
        textConfig.layerId = layerId
        val effect = textConfig.effectPath?.let { File(it) }
        // The effect is copied only when caching is requested and the effect exists as a file. The
        // copy, named textPath, overwrites any file of that name in the template folder and
        // becomes the config's effect path.
        if (needCache && !textPath.isNullOrEmpty() && effect != null && effect.isFile) {
            textConfig.effectPath = effect.copyTo(File(editConfig.rootPath, textPath), true).path
        }
        val view = DynamicTextView(root.context, textConfig)
        // The view is added to the root and to its text view list, and the config is added to both
        // text stores.
        root.addView(view)
        root.dyTextViews.add(view)
        dynamicTextConfigs.add(textConfig)
        dynamicTextConfigMap[layerId] = textConfig
        // The position comes from the layout's first dyText layer, whichever text this is. Without
        // one, a bare dyText layer with the new id is used.
        val layer = layout?.layers?.firstOrNull { it.type == "dyText" } ?: Layer(id = layerId, type = "dyText")
        OriginPointUpdater(layer, textConfig, editConfig, view, root).conditionReady()
        finishBlock()
    }

    /** Takes the dynamic text off the template. */
    private fun updateTextLayer(layerId: String, finishBlock: () -> Unit) {
        rootView?.getDyTextView(layerId)?.let {
            rootView?.removeView(it)
            rootView?.dyTextViews?.remove(it)
        }
        // All configs with that id are removed, even if the view was not found.
        dynamicTextConfigs.removeAll { it.layerId == layerId }
        dynamicTextConfigMap.remove(layerId)
        finishBlock()
    }

    /** Copies the text layers' files to targetPath; with addCopyCell the texts then use the copies. */
    private fun runTextAction(addCopyCell: Boolean, srcPath: String, targetPath: String, callback: (Boolean) -> Unit) {
        scope.launch {
            // The copy runs on the IO dispatcher and any exception counts as failure; the callback
            // runs back on scope.
            val copied = withContext(Dispatchers.IO) {
                try {
                    File(srcPath).copyRecursively(File(targetPath), true)
                } catch (e: Exception) {
                    false
                }
            }
            // Only effect paths under srcPath are rewritten; for example, srcPath /s, targetPath
            // /t and effect /s/fx/a.json give /t/fx/a.json.
            if (copied && addCopyCell) {
                dynamicTextConfigs.forEach { c ->
                    c.effectPath?.takeIf { it.startsWith(srcPath) }?.let { c.effectPath = targetPath + it.removePrefix(srcPath) }
                }
            }
            callback(copied)
        }
    }

    /** Puts the text's effect file back where the target config keeps it; false when there is none to copy. */
    private fun restoreTextEffectFile(config: IDynamicTextConfig, targetConfig: IDynamicTextConfig, callback: (Boolean) -> Unit) {
        val source = config.effectPath?.let { File(it) }
        val target = targetConfig.effectPath
        // The callback runs at once with false when the source is not an existing file or the
        // target path is missing. Otherwise it runs on scope after the copy.
        if (source == null || !source.isFile || target.isNullOrEmpty()) {
            callback(false)
            return
        }
        scope.launch {
            val restored = withContext(Dispatchers.IO) {
                try {
                    source.copyTo(File(target), true)
                    true
                } catch (e: IOException) {
                    false
                }
            }
            callback(restored)
        }
    }

    /** The story saved at the config's story path; null when there is none or it can't be read. */
    internal fun readStoryConfig(config: IStaticEditConfig): IStoryConfig? {
        // Returns null without a story path or when no file exists there; any read or parse error
        // also gives null.
        val file = File(config.staticEditStoryPath ?: return null)
        if (!file.isFile) return null
        return try {
            storyGson().fromJson(file.readText(), IStoryConfig::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /** A story's layout is the one saved in its folder (the template's working folder if it names none). */
    private fun layersBeanStoryJob(storyConfig: IStoryConfig?, config: IStaticEditConfig): Layout? =
        loadLayout(storyConfig?.storyDir ?: config.rootPath)

    /**
     * Reads compose.json from the story's folder, or from the working folder when the story names
     * none.
     */
    private fun composeBeanStoryJob(storyConfig: IStoryConfig?, config: IStaticEditConfig): ComposeBean? =
        loadComposeBean(storyConfig?.storyDir ?: config.rootPath)

    /** The story's compose description is applied to its layout, then its fonts are made ready. */
    private fun composeStoryLayers(layout: Layout?, storyConfig: IStoryConfig?, composeBean: ComposeBean?, finishBlock: () -> Unit) {
        layout ?: return
        val config = this.config
        if (composeBean != null && config != null) {
            // The compose description is applied together with the layout's text, dyText and
            // textEdit layers, and only when both it and a config exist.
            val texts = layout.layers.filter { it.type == "text" || it.type == "dyText" || it.type == "textEdit" }
            applyComposeBean(composeBean, config, layout, texts.toMutableList())
        }
        LogUtil.logD(logTag, "story ${storyConfig?.templateId} layers ready")
        initFontType(layout, finishBlock)
    }

    /** Once the story's fonts are ready its cells are built from the elements it saved. */
    private fun initConditionCallback(storyConfig: IStoryConfig?, composeBean: ComposeBean?, config: IStaticEditConfig): () -> Unit =
        initConditionLayerCallback(config, Ref.BooleanRef(), composeBean, storyConfig?.elements)
}
