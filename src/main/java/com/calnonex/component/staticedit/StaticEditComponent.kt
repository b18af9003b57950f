package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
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

/**
 * 组件入口,直接使用的工程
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
    private var currentIndex: Int = 0
    private var layout: Layout? = null
    private var editTouchView: EditTouchView? = null
    private var rectView: RectView? = null
    private var context: Context? = null
    private var hasInit: Boolean = false
    private var editFinishCallback: ((Boolean) -> Unit)? = null
    private var onInitFinish: (() -> Unit)? = null
    private var bgColor: Int = 0
    private var statusListener: StatusListener? = null
    private var containerView: ViewGroup? = null
    private var config: IStaticEditConfig? = null
    private var editCallback: IStaticEditCallback? = null
    private var initJob: Job? = null
    private var rootView: StaticModelRootView? = null
    private val logTag = "StaticEditComponent"
    private var coroutineScope: CoroutineScope = MainScope()
    private var dynamicTextConfigs: MutableList<IDynamicTextConfig> = ArrayList()
    private var dynamicTextConfigMap: MutableMap<String, IDynamicTextConfig> = LinkedHashMap()
    private var canvasSize: Point = Point()
    private var belowMediaLayerIds: MutableList<String> = ArrayList()
    private var layerIds: MutableList<String> = ArrayList()
    private var currentLayerId: String = ""
    private val bmpEdit: EditProcessor = BmpEditImpl()
    private var executor: ExecutorService = Executors.newCachedThreadPool()
    private var actionResults: MutableMap<String, List<ActionResult>> = LinkedHashMap()
    private var processingMap: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
    private var layerIndexMap: MutableMap<String, Int> = LinkedHashMap()
    private var layerPathMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    private var actionTypes: MutableList<ActionType> = ArrayList()
    private val editParamManager = EditParamManager()
    private val paramEditCallbacks = CopyOnWriteArrayList<IParamEditCallback>()
    /**
     * This dispatcher runs on its own dedicated thread.
     */
    private val counterContext: ExecutorCoroutineDispatcher = newSingleThreadContext("CounterContext")

    private fun parseMusicLayers(
        config: IStaticEditConfig,
        composeBean: ComposeBean?
    ) {
        composeBean?.run {
            layers.forEach {
                if (it.type == "audio") {
                    // Every audio layer replaces musicConfig, so only the last audio layer is
                    // kept. This throws if the music component is null.
                    musicConfig = ComponentFactory.getInstance().musicComponent!!.newMusicConfig()
                    val musicConfig = musicConfig ?: return@forEach
                    musicConfig.filePath = it.path
                    // For example, "audio/song.mp3" gives "mp3". A path with no dot is returned
                    // whole, and then its slashes are removed.
                    musicConfig.filename = it.path.substringAfterLast(".").replace("/", "")
                    // A path that does not exist as given is resolved against the source root.
                    if (!File(musicConfig.filePath).exists()) {
                        musicConfig.filePath = config.getSourceRootPath() + it.path
                    }
                }
            }
        }

    }

    /**
     * Filter, multi-exposure and split-color components are paused, cleared and then cancelled, in
     * that order. A null or unlisted type releases nothing. The log records only whether a type
     * was given.
     */
    private fun releaseActionResources(actionType: ActionType?) {
        LogUtil.logD(logTag, "actionType ${actionType != null}")
        when (actionType) {
            ActionType.SEGMENT -> {
                ComponentFactory.getInstance().segmentComponent?.cancel()
            }

            ActionType.FILTER, ActionType.FILTER_BUILT_IN -> {
                val filterCom = ComponentFactory.getInstance().filterComponent
                filterCom?.apply {
                    this.onPause()
                    this.clearRes()
                    this.cancel()
                }

            }

            ActionType.BLUR, ActionType.BOKEH -> {
                ComponentFactory.getInstance().blurComponent?.cancel()
            }

            ActionType.MULTIEXP -> {
                val multiEx = ComponentFactory.getInstance().multiExpComponent
                multiEx?.apply {
                    this.onPause()
                    this.clearRes()
                    this.cancel()
                }

            }

            ActionType.SPLITCOLORS -> {
                val splitColorsCom = ComponentFactory.getInstance().splitColorsComponent
                splitColorsCom?.apply {
                    this.onPause()
                    this.clearRes()
                    this.cancel()
                }

            }

            else -> {

            }
        }
    }

    private fun initCondition() {
        initJob = getScope().launch {
            val cacheConfig = getConfig2() ?: return@launch
            // 清空缓存目录
            FileUtil.clearDir(File(cacheConfig.getRootPath()))
// step0:拷贝文件
            val result: Boolean = copyStrokeFile(cacheConfig.getSourceRootPath(), cacheConfig.getRootPath())
            if (!result) {
                return@launch
            }
// step1:更新root_view
            updateRootViewStatic()
// step2:清理数据
            stickerConfigs = null
            // Earlier state is reset before the new layers are read, so a re-run does not mix
            // layer ids, texts or music from the previous template.
            getDynamicTextConfigs().clear()
            musicConfig = null
            editableMediaCount = 0
            mediaCount = 0
            getBelowMediaLayerIds().clear()
            getLayerIds().clear()
            getRootView()?.setNeedDec(cacheConfig.isDecryt())
// step3:读取layer配置等
            if (!cacheConfig.isFromMyStory()) {
                //图集,读取本地的layer配置等
                val layersBeanDeferred  = async(Dispatchers.IO) { layersBeanJob(cacheConfig) }
                val composeBeanDeferred  = async(Dispatchers.IO) { composeBeanJob(cacheConfig) }
                layout = layersBeanDeferred.await()
                if (layout == null) {
                    return@launch
                }
                canvasSize = layout!!.canvasSize
                layout!!.rootPath = cacheConfig.rootPath
                setLayersFromList(layout!!.layers)
                // The config is read again after the suspension point; if it has become null while
                // the layers were loading, setup stops here.
                if (getConfig2() == null) {
                    return@launch
                }
                // needGen becomes true only when the root view was missing and
                // updateRootViewStatic rebuilt it; the layer callback receives this flag.
                val needGen = Ref.BooleanRef()
                if (getRootView() == null) {
                    needGen.element = updateRootViewStatic()
                }
                val composeBean: ComposeBean? = composeBeanDeferred.await()
                // step5: init Font
                initFontTypes(
                    layout!!, initConditionLayerCallback(cacheConfig, needGen, composeBean)
                )
            } else {
                //我的模版,从story配置中读取
                cacheConfig.setStaticEditStoryPath(
                    cacheConfig.rootPath
                            + File.separator
                            + "my_story.json"
                )
                val storyConfigDeferred = async {
                    readStoryConfig(cacheConfig)
                }


                //step1: 获取story数据
                val storyConfig: IStoryConfig? = storyConfigDeferred.await()
                // Each story element gets the cache root so its relative resources resolve against
                // the copied files.
                storyConfig?.elements?.forEach {
                    it.rootPath = cacheConfig.rootPath
                }
                //step2: story数据赋值到Feature层
                stickerConfigs = storyConfig?.stickerConfigs
                storyConfig?.dynamicTextConfigs?.let {
                    setDyTextConfigs(it as MutableList<IDynamicTextConfig>)
                }

                musicConfig = storyConfig?.musicConfig
                val layersBeanDeferred  = async(Dispatchers.IO) { layersBeanStoryJob(storyConfig, cacheConfig) }
                val composeBeanDeferred  = async(Dispatchers.IO) { composeBeanStoryJob(storyConfig, cacheConfig) }
                layout = layersBeanDeferred.await()
                if (layout == null) {
                    return@launch
                }
                canvasSize = layout!!.canvasSize
                val composeBean: ComposeBean? = composeBeanDeferred.await()
                layout!!.rootPath = cacheConfig.rootPath
                setLayersFromList(layout!!.layers)
                // Music offset comes from the compose lifetime and is 0 when no compose data
                // exists.
                musicOffset = composeBean?.lifetime ?: 0L
                composeStoryLayers(layout, storyConfig, composeBean, initConditionCallback(storyConfig, composeBean, cacheConfig))
            }
            // Both branches return early when layout is null, so layout is non-null here. A null
            // or empty bg_color gives 0, which is fully transparent. Any other value must be a
            // string Color.parseColor accepts, or it throws IllegalArgumentException. The parsed
            // value is stored through setCellIndex and read back through getCurrentIndex as the
            // root view background.
            val curCellIndex = if (layout!!.bg_color.isNullOrEmpty()) 0 else Color.parseColor(layout!!.bg_color)
            setCellIndex(curCellIndex)
            getRootView()?.setBackgroundColor(getCurrentIndex())
        }
    }

    private fun applyMaskBitmap(
        view: IStaticCellView, desBitmap: Bitmap
    ): Bitmap {
        // The copy is a mutable ARGB_8888 bitmap. If copying fails, the original bitmap comes back
        // unmasked. If the view has no stroke bitmap, the copy comes back unmasked.
        val resultBitmap = desBitmap.copy(Bitmap.Config.ARGB_8888, true) ?: return desBitmap
        val cacheBitmap = getStrokeBitmap(view) ?: return resultBitmap
        return BitmapUtils.getDstInBitmap(resultBitmap, cacheBitmap)
    }
}
