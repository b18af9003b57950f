/*
 * Hosts the template-processing screen: it reads the template parameters from the launch intent,
 * adds a CloudProcessing view over the layout and starts it. CloudProcessing pulls the actual work
 * through the ProcessProvider defined here. getTaskResult loads the source image, runs the style
 * request and saves the output to the cloud cache directory. Init type 8 instead hands the source
 * image to the static edit component. A successful path comes back through processSucceed and is
 * posted on EventBus before the activity finishes. If the activity is paused at that moment,
 * delivery waits until onResume, using pendingAction, paused and resumePending.
 */
package com.cydelor.justshot.templateedit.process

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.cydelor.AppConfig
import com.cydelor.common.utils.LogUtil
import com.cydelor.justshot.base.BaseActivity
import com.cydelor.justshot.templateedit.bean.CloudBean
import com.cydelor.justshot.templateedit.bean.StyleRequestBuilder
import com.cydelor.justshot.templateedit.event.TemplateCancelEvent
import com.cydelor.justshot.templateedit.event.TemplateFinishEvent
import com.cydelor.justshot.templateedit.event.TemplateSelectedEvent
import com.cydelor.justshot.templateedit.utils.TemplateEditUtils
import com.cydelor.util.AppSetIdHelper
import com.cydelor.util.BannerFactory
import com.cydelor.util.FileUtils
import com.cydelor.util.NetworkUtils
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.ProcessMode
import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.staticedit.bean.StaticEditConfig
import org.greenrobot.eventbus.EventBus
import sweetsnap.lite.snapchat.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class EditProcessingActivity : BaseActivity() {
    private lateinit var mContainer: FrameLayout

    /**
     * Holds the last result-delivery step so that onResume can run it again after a pause.
     */
    private var pendingAction: Runnable? = null
    private var resumePending = false
    private var paused = false

    /**
     * Each of the intent-backed values below is read from the launch intent once, on first access,
     * and logged then.
     */
    private val initTypeLazy by lazy {
        val initType = intent.getIntExtra("KEY_INIT_TYPE", -1)
        LogUtil.log(TAG, "Crop template init type: $initType")
        initType
    }

    private val templateIdLazy by lazy {
        val templateId = intent.getStringExtra("key_id")
        LogUtil.log(TAG, "templateId : $templateId")
        // String?.toString() yields the text "null" when the extra is absent, so templateId is
        // never null.
        templateId.toString()
    }

    private val isAdLazy by lazy {
        val isAd = intent.getBooleanExtra("is_ad_template", false)
        LogUtil.log(TAG, "Template isAd?  $isAd")
        isAd
    }

    private val templateStyleLazy by lazy {
        val templatePath: CloudBean? = intent.getParcelableExtra("key_cloud_style_path")
        LogUtil.log(TAG, "Template style: $templatePath")
        templatePath
    }

    private val sourcePathLazy by lazy {
        val sourcePath = intent.getStringExtra("element")
        LogUtil.log(TAG, "mSourcePath = $sourcePath")
        sourcePath
    }

    private val rootPathLazy by lazy {
        val rootPath = intent.getStringExtra("key_path")
        LogUtil.log(TAG, "mSourcePath = $rootPath")
        rootPath
    }

    private var cloudProcessing: CloudProcessing? = null

    private var configType = AppConfig.instance.configType()

    private fun initView() {
        val rootView = findViewById<ConstraintLayout>(R.id.root_view)
        mContainer = findViewById(R.id.fl_container)!!
        // Guarded so that a second initView call reuses the existing view rather than adding
        // another one.
        if (cloudProcessing == null) {
            cloudProcessing =
                CloudProcessing(this, initType, templateId).also { processing ->
                    processing.processSucceed = { effectPath ->
                        LogUtil.log(
                            TAG,
                            ("Source path = $sourcePath, Effect path = $effectPath")
                        )
                        pendingAction = Runnable {
                            // Once the user has pressed close on the processing view, the result
                            // is dropped rather than delivered.
                            if (cloudProcessing?.closeIsClick == true) return@Runnable
                            // Delivering while paused would finish the activity in the background,
                            // so the action is parked until onResume runs it.
                            if (paused) {
                                resumePending = true
                            } else {
                                dispatchResult(effectPath)
                            }
                        }
                        pendingAction?.run()
                    }
                    processing.provider = object : CloudProcessing.ProcessProvider {
                        // Builds a file name from the cache dir, the style value and a
                        // "yyyyMMdd_HHmmss" timestamp, for example
                        // edit_cloud/<style><timestamp>.jpg. It returns null when the directory
                        // cannot be created.
                        private fun buildEffectPath(): String? {
                            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
                                .format(Date(System.currentTimeMillis()))
                            if (FileUtils.ensureDir(getCloudCacheDir())) {
                                return "${getCloudCacheDir()}${File.separator}${templateStyle?.style}$timeStamp.jpg"
                            }
                            return null
                        }

                        override fun getTaskResult(): CloudResult {
                            // Checks run in a fixed order and each failure returns a short tag:
                            // "load", then "network", then the server's message or "serve", then
                            // "path error", then "save".
                            if (isFinishing || isDestroyed) return CloudResult.failure("load")
                            // init type 8: process the template locally with the static edit component
                            if (initType == 8) {
                                // The static edit component reports its outcome through the
                                // callback set in initComponent, not through this return value.
                                initComponent()
                                return CloudResult.failure("network")
                            }
                            val selectedStyle: CloudBean? = templateStyle
                            LogUtil.log(TAG, "Crop style ${selectedStyle}")
                            val bitmap = BitmapLoader.load(
                                this@EditProcessingActivity,
                                sourcePath
                            )
                                ?: return CloudResult.failure("load")
                            LogUtil.log(
                                TAG,
                                "Crop size=(${bitmap.width},${bitmap.height})"
                            )
                            // The size limit is applied before the network check, so an offline
                            // run still loads and resizes the image.
                            val resized = TemplateEditUtils.limitBitmapSize(bitmap)
                            if (!NetworkUtils.isNetworkAvailable(processing.context)) {
                                return CloudResult.failure("network")
                            }
                            val style = if (selectedStyle != null) {
                                StyleRequestBuilder.buildStyleRequest(
                                    selectedStyle,
                                    this@EditProcessingActivity,
                                    initType,
                                    resized
                                )
                            } else {
                                null
                            }
                            if (isDestroyed) {
                                resized.recycle()
                            }
                            // When the server gives no message, the error code falls back to the
                            // "serve" tag.
                            if (style != null && !style.isSuccess) {
                                val failure = style.errorCode?.msg ?: "serve"
                                return CloudResult.failure(failure)
                            }
                            val afterStyleBitmap = style?.bitmap
                            if (afterStyleBitmap == null) return CloudResult.failure("serve")
                            // Getting the exact input object back (by reference) means no styled
                            // image was produced, and this counts as a server failure.
                            if (afterStyleBitmap === bitmap || afterStyleBitmap === resized) {
                                return CloudResult.failure("serve")
                            }
                            val path: String? = buildEffectPath()
                            if (path == null) {
                                return CloudResult.failure("path error")
                            }
                            LogUtil.log(
                                TAG,
                                "Effect path saved to = $path, " + "size=(${afterStyleBitmap.width},${afterStyleBitmap.height})"
                            )
                            val file = File(path)
                            // The parent directories are created again before saving, in addition
                            // to the ensureDir call inside buildEffectPath.
                            TemplateEditUtils.ensureParentDirs(file)
                            val saved = BitmapLoader.save(afterStyleBitmap, file.absolutePath)
                            return if (saved) CloudResult.success(file.absolutePath) else {
                                CloudResult.failure("save")
                            }
                        }

                        override fun onAdClicked() {}

                        override fun onCancelRequested() {
                            finish()
                        }

                        override fun getRetryMarginTop(): Int {
                            return configType
                        }

                        override fun getHost(): Activity {
                            return this@EditProcessingActivity
                        }
                    }
                    if (rootView != null) {
                        // The view fills the root layout, with all four edges constrained to it,
                        // so it covers the page content.
                        val layoutParams = ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                        ).apply {
                            topToTop = rootView.id
                            bottomToBottom = rootView.id
                            endToEnd = rootView.id
                            startToStart = rootView.id
                        }
                        rootView.addView(
                            processing,
                            layoutParams
                        )
                    }
                }
        }
        // Pro users and non-ad templates see the crop-processing text; ad templates for non-pro
        // users see the loading text.
        if (AppConfig.instance.isPro || !isAdTemplate) {
            cloudProcessing?.setProcessTv(getString(R.string.threedi_crop_processing_desc))
        } else {
            cloudProcessing?.setProcessTv(getString(R.string.activity_edit_loading_content))
        }
        cloudProcessing?.startProcess()
    }

    private val sourcePath
        get() = sourcePathLazy
    private val initType
        get() = initTypeLazy
    private val rootPath
        get() = rootPathLazy
    private val templateId
        get() = templateIdLazy
    private val templateStyle
        get() = templateStyleLazy

    /**
     * In init type 8 no path is forwarded: a cancel event is posted instead of a selection event.
     * In both cases the activity then finishes.
     */
    private fun dispatchResult(effectPath: String) {
        if (initType == 8) {
            EventBus.getDefault().post(TemplateCancelEvent())
            finish()
            return
        }
        EventBus.getDefault().post(TemplateSelectedEvent(effectPath))
        finish()
    }

    /**
     * Configures the shared static edit component for local processing. It clears any earlier
     * source, builds the config from the intent values and container width, and installs a
     * callback that applies the effect once the component is ready.
     */
    private fun initComponent() {
        val staticEditComponent =
            ComponentFactory.instance.staticEditComponent
        staticEditComponent?.clearSource()
        val configId =
            rootPath!!
        val id = templateId
        val maxCanvasWidth = mContainer.width.toFloat()
        val canvasRatio = mContainer.width.toFloat()
        val processMode = ProcessMode.STRICT
        val oneView = findViewById<FrameLayout>(R.id.fl_1px)
        val config = StaticEditConfig(
            applicationContext,
            configId,
            false,
            id,
            null,
            true,
            maxCanvasWidth,
            canvasRatio,
            true,
            processMode,
            oneView,
            false,
            80,
            1,
            true,
            0,
            0,
            10000,
            true,
            AppSetIdHelper.getInstance().getAppSetId() ?: ""
        )
        staticEditComponent?.setCallback(object : IStaticEditCallback {
            override fun conditionReady() {
                // The source image is the only layer entry, paired with an empty string.
                val list = ArrayList<Pair<String, String>>()
                list.add(Pair(sourcePath!!, ""))
                staticEditComponent.setResToLayer(list) {
                    staticEditComponent.autoProcessEffect {
                        LogUtil.log(TAG, "initComponent: $it")
                        // On success the processing view is finished with an empty path. On
                        // failure it shows an "unknown" error, but only while the activity is
                        // still alive. If the activity is destroyed, nothing happens.
                        if (it && !isDestroyed) {
                            cloudProcessing?.finishProcess("")
                        } else if (!(isDestroyed || isFinishing)) {
                            cloudProcessing?.let {
                                // Posting to the view runs showFailure on its message queue rather
                                // than directly from the component's callback.
                                it.post {
                                    cloudProcessing!!.showFailure(hashMapOf("type" to "unknown"))
                                }
                            }
                        }
                    }
                }
            }

            override fun startHandleEffect() {

            }

            override fun finishHandleEffect() {

            }

            override fun deleteCellImg(layerId: String) {

            }

            override fun finisSwapLayers(dragId: String, targetId: String) {

            }

            override fun clickEmptyCellToAddImg(layerId: String) {

            }

            override fun editAbleMediaLayerClicked(layerId: String) {

            }
        })
        // The mask colour is set on the config before it is handed to the component.
        config.setMaskColor(BannerFactory.ACCENT_COLOR)
        staticEditComponent?.setConfig(config)
    }

    private val isAdTemplate get() = isAdLazy

    /**
     * Every finish, including the early one in onCreate and the cancel path, posts
     * TemplateFinishEvent and plays the exit animation.
     */
    override fun finish() {
        super.finish()
        EventBus.getDefault().post(TemplateFinishEvent())
        overridePendingTransition(0, R.anim.ai_process_out)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_edit_process_page)
        // A missing or empty source path finishes the activity, but initView below still runs in
        // that case.
        if (sourcePath.isNullOrEmpty()) {
            finish()
        }
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the processing view free whatever it holds when the activity goes away.
        cloudProcessing?.let {
            it.releaseResources()
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // Replays a result that arrived while paused. The flag is cleared first, so the action
        // runs only once per deferral.
        if (resumePending) {
            resumePending = false
            pendingAction?.run()
        }
    }

    companion object {
        private const val TAG = "EditProcessingActivity"

        /**
         * Output images go in an "edit_cloud" folder under the application cache directory.
         */
        private var cloudCacheDir = "${AppConfig.instance.application.cacheDir.absolutePath}${File.separator}edit_cloud"
        fun getCloudCacheDir() = cloudCacheDir
    }
}
