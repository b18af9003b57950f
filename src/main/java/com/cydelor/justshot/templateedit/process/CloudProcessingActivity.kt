/*
 * Shows a processing view while turning the image from the intent into an effect image, then opens
 * an edit screen with both images and closes itself. CloudProcessing is created in initView and is
 * given two hooks: a provider whose getTaskResult does the work, and a processSucceed callback
 * that receives the saved effect path. The usual path decodes and scales the source, checks the
 * network, sends a style request, and saves the returned bitmap to the cache directory. For init
 * type 8, a static edit component does the work inside mContainer instead and reports back through
 * finishProcess or showFailure. If success arrives while the activity is paused, the navigation is
 * stored in pendingAction and replayed in onResume.
 */
package com.cydelor.justshot.templateedit.process

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.cydelor.AppConfig
import com.cydelor.common.utils.LogUtil
import com.cydelor.justshot.base.BaseActivity
import com.cydelor.justshot.templateedit.bean.CloudBean
import com.cydelor.justshot.templateedit.bean.StyleRequestBuilder
import com.cydelor.justshot.templateedit.edit.TemplateEditBaseActivity
import com.cydelor.justshot.templateedit.edit.age.AgeEditActivity
import com.cydelor.justshot.templateedit.edit.gender.GenderEditActivity
import com.cydelor.justshot.templateedit.edit.globalcartoon.GlobalCartoonEditActivity
import com.cydelor.justshot.templateedit.manager.TemplateEditManager
import com.cydelor.justshot.templateedit.utils.TemplateEditUtils
import com.cydelor.onevent.OneEventLogger
import com.cydelor.util.AppSetIdHelper
import com.cydelor.util.BannerFactory
import com.cydelor.util.NetworkUtils
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.ProcessMode
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.bean.StaticEditConfig
import sweetsnap.lite.snapchat.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Process turnover page for age morph, gender swap etc.
 */
class CloudProcessingActivity : BaseActivity() {

    /**
     * Intent extra keys. Most of them are read by the lazy fields below, and the template keys are
     * sent on unchanged to the edit activity.
     */
    companion object {
        private const val TAG = "CloudProcessingActivity"

        /**
         * Chooses the edit screen in internalClazz (6, 7 or 10). Value 8 sends getTaskResult down
         * the static edit component path instead.
         */
        const val KEY_INIT_TYPE = "KEY_INIT_TYPE"

        const val KEY_ID = "key_id"
        //主页模版group的id
        const val KEY_GROUP_ID = "key_template_group_id"
        const val KEY_RES_NAME = "key_template_res_name"
        const val KEY_RES_ID = "key_template_res_ID"

        const val KEY_LOCK = "key_lock"

        const val FREE_TEMPLATE = "free_template"

        const val KEY_CLOUD_STYLE = "key_cloud_style_path"

        const val KEY_IS_HAS_FACE = "key_is_has_face"

        const val KEY_PATH = "key_path"
    }

    /**
     * Created once, in initView. processSucceed checks its closeIsClick flag before navigating.
     */
    private var cloudProcessing: CloudProcessing? = null

    /**
     * Defaults to -1 when the extra is missing, which falls to the else branch of internalClazz
     * and so opens AgeEditActivity.
     */
    private val initType by lazy {
        intent.getIntExtra(KEY_INIT_TYPE, -1).also {
            LogUtil.debug(TAG, "Crop template init type: $it")
        }
    }

    /**
     * toString() on the nullable extra means a missing id becomes the text "null" rather than
     * null.
     */
    private val templateId by lazy {
        intent.getStringExtra(KEY_ID).also {
            LogUtil.debug(TAG, "templateId : $it")
        }.toString()
    }

    private val templateFree by lazy {
        intent.getBooleanExtra(FREE_TEMPLATE, false).also {
            LogUtil.debug(TAG, "Template free?  $it")
        }
    }

    /**
     * May be null. Then getTaskResult builds no request, result stays null, and the task fails
     * with "serve".
     */
    private val templateStyle by lazy {
        intent.getParcelableExtra<CloudBean>(KEY_CLOUD_STYLE).also {
            LogUtil.debug(TAG, "Template style: $it")
        }
    }

    /**
     * Read when the activity is constructed, not lazily. The provider returns it as the retry
     * margin.
     */
    private val defaultMode = AppConfig.getInstance().getRetryMarginTop()
    /**
     * Read from the "element" extra. onCreate finishes the activity when it is null or empty.
     */
    private val imagePath by lazy {
        intent.getStringExtra("element").also {
            LogUtil.debug(TAG, "mSourcePath = $it")
        }
    }

    private val rootPath by lazy {
        intent.getStringExtra(KEY_PATH).also {
            LogUtil.debug(TAG, "mSourcePath = $it")
        }
    }

    /**
     * Defaults to true when absent. It is only forwarded to the edit activity.
     */
    private val isUnLock by lazy {
        intent.getBooleanExtra(KEY_LOCK, true).also {
            LogUtil.debug(TAG, "mSourcePath = $it")
        }
    }

    /**
     * Defaults to true. It is only consulted when initType is 8, where false shows an "unknown"
     * failure.
     */
    private val isHasFace by lazy {
        intent.getBooleanExtra(KEY_IS_HAS_FACE, true).also {
            LogUtil.debug(TAG, "isHasFace = $it")
        }
    }

    private val groupId by lazy {
        intent.getIntExtra(KEY_GROUP_ID, 0).also {
            LogUtil.debug(TAG, "groupId: $it")
        }
    }

    private val resName by lazy {
        intent.getStringExtra(KEY_RES_NAME).also {
            LogUtil.debug(TAG, "resName: $it")
        }
    }
    private val resId by lazy {
        intent.getIntExtra(KEY_RES_ID, 0).also {
            LogUtil.debug(TAG, "resId: $it")
        }
    }

    /**
     * Set when the effect is ready while the activity is paused, so onResume can replay
     * pendingAction once.
     */
    private var runOnResume = false

    private var isPaused = false
    /**
     * The three known init types map to their edit screens. Any other value opens the age editor.
     */
    private val internalClazz: Class<out TemplateEditBaseActivity> by lazy {
        when (initType) {
            6 -> AgeEditActivity::class.java
            7 -> GenderEditActivity::class.java
            10 -> GlobalCartoonEditActivity::class.java
            else -> AgeEditActivity::class.java
        }
    }

    /**
     * Built in processSucceed and kept, so onResume can run the same navigation later.
     */
    private var pendingAction: Runnable? = null
    /**
     * Set in initView. initComponent later reads its size and replaces its children with the edit
     * view.
     */
    private lateinit var mContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_cloud_press_page)
        // finish() only schedules closing. The rest of onCreate still runs, so initView and the
        // event below happen even with no image.
        if (imagePath.isNullOrEmpty()) {
            finish()
        }
        initView()
        // The template label joins three values with underscores, for example resName "cat",
        // groupId 3, resId 12 gives "cat_3_12".
        OneEventLogger.onEvent(this, "CartoonEdit_loading_show", "template_id", "${resName}_${groupId}_$resId")
    }

    private fun initView() {
        // Nullable lookup. Without root_view the processing view is never attached, but
        // startProcess is still called.
        val root: ConstraintLayout? = findViewById(R.id.root_view)
        this.mContainer = findViewById(R.id.fl_container)!!
        // Guards against building and attaching a second processing view if initView runs again.
        if (cloudProcessing == null) {
            cloudProcessing =
                CloudProcessing(this, initType, templateId).apply {
                    processSucceed = { effectPath ->
                        LogUtil.debug(TAG, "Source path = $imagePath, Effect path = $effectPath")
                        pendingAction = object : Runnable {
                            // Skipped when the user pressed close or the activity is going away,
                            // so no edit screen opens behind a closed page.
                            override fun run() {
                                // Do not update ui when this page not visiable.
                                if ((cloudProcessing != null && cloudProcessing!!.closeIsClick) ||
                                    isDestroyed ||
                                    isFinishing
                                ) {
                                    return
                                }

                                // Starting an activity while paused is deferred. The flag makes
                                // onResume call this same run() again.
                                if (!isPaused) {
                                    val intent =
                                        Intent(
                                            this@CloudProcessingActivity,
                                            internalClazz
                                        ).apply {
                                            // The edit screen receives the source and effect
                                            // paths, the style, and every template extra this
                                            // activity received.
                                            putExtra("source", imagePath)
                                            putExtra("effect", effectPath)
                                            putExtra("style", templateStyle)
                                            putExtra(KEY_ID, templateId)
                                            putExtra(FREE_TEMPLATE, templateFree)
                                            putExtra(KEY_LOCK, isUnLock)
                                            putExtra(KEY_GROUP_ID, groupId)
                                            putExtra(KEY_RES_NAME, resName)
                                            putExtra(KEY_RES_ID, resId)
                                        }
                                    startActivity(intent)
                                    // Finishing right after starting removes this loading page
                                    // from the back stack.
                                    finish()
                                } else {
                                    runOnResume = true
                                }
                            }
                        }
                        pendingAction?.run()
                    }
                    provider = object : CloudProcessing.ProcessProvider {
                        override fun getHost(): Activity {
                            return this@CloudProcessingActivity
                        }

                        // Each early return produces a failure tagged "load", "network", "serve"
                        // or "save". Only a bitmap that was really saved yields success with its
                        // absolute path.
                        override fun getTaskResult(): CloudResult {
                            if (isFinishing || isDestroyed) {
                                return CloudResult.Factory.failure("load")
                            }
                            // For type 8 this always returns a "network" failure at once. The real
                            // outcome comes later, from the component callbacks in initComponent
                            // or from the posted showFailure.
                            if (this@CloudProcessingActivity.initType == 8) {
                                if (this@CloudProcessingActivity.isHasFace) {
                                    initComponent()
                                } else {
                                    if (!this@CloudProcessingActivity.isFinishing && !this@CloudProcessingActivity.isDestroyed) {
                                        // post queues the failure display on the processing view's
                                        // message queue instead of showing it inside this call.
                                        cloudProcessing?.post {
                                            cloudProcessing!!.showFailure(
                                                hashMapOf(
                                                    "type" to "unknown"
                                                )
                                            )
                                        }
                                    }
                                }
                                return CloudResult.Factory.failure("network")
                            }
                            val style = templateStyle.also {
                                LogUtil.debug(TAG, "Crop style $it")
                            }
                            // Decode original file.
                            val operateBitmap: Bitmap? = BitmapUtils.loadBitmap(
                                this@CloudProcessingActivity,
                                imagePath
                            )?.also {
                                // A failed decode returns a "load" failure before any scaling or
                                // network check.
                                LogUtil.debug(TAG, "Crop size=(${it.width},${it.height})")
                            } ?: return CloudResult.Factory.failure("load")

                            // Scale down the source bitmap.
                            val bitmap = operateBitmap!!.let { it ->
                                TemplateEditUtils.limitBitmapSize(it)
                            }
                            // The network check runs only after decoding and scaling succeeded.
                            if (!NetworkUtils.isNetworkAvailable(context)) return CloudResult.Factory.failure(
                                "network"
                            )

                            // Build api request for effect.
                            val result = run {
                                // With a null style this block yields null and no request is
                                // built.
                                style?.let {
                                    StyleRequestBuilder.buildStyleRequest(
                                        it,
                                        this@CloudProcessingActivity,
                                        this@CloudProcessingActivity.initType,
                                        bitmap
                                    )
                                }
                            }
                            // Once the activity is destroyed the scaled bitmap is recycled. The
                            // checks below then only compare references and save the result
                            // bitmap.
                            if (this@CloudProcessingActivity.isDestroyed) bitmap.recycle()

                            // A failed result reports its error message, or "serve" when it has no
                            // error code.
                            if (result != null && !result.isSuccess) {
                                return CloudResult.Factory.failure(result.errorCode?.msg ?: "serve")
                            }
                            val cartoon = result?.bitmap

                            // No bitmap, or the very same object as the decoded source or its
                            // scaled copy, counts as no effect.
                            return if (cartoon == null || cartoon == operateBitmap || cartoon == bitmap) CloudResult.Factory.failure(
                                "serve"
                            ) else {
                                // Builds a name in the cache directory from the style name and a
                                // 15-character timestamp, followed by ".jpg".
                                val effectPath = buildEffectPath().also {
                                    LogUtil.debug(
                                        TAG,
                                        "Effect path saved to = $it, size=(${cartoon.width},${cartoon.height})"
                                    )
                                }
                                val dst = File(effectPath)
                                // Creates the missing parent directories first, so saveBitmap can
                                // write the file.
                                TemplateEditUtils.ensureParentDirs(dst)
                                return if (BitmapUtils.saveBitmap(
                                        cartoon,
                                        dst.absolutePath
                                    )
                                ) CloudResult.Factory.success(dst.absolutePath) else CloudResult.Factory.failure(
                                    "save"
                                )
                            }
                        }

                        // Names are unique only to the second. Two results for the same style
                        // within one second share a path.
                        private fun buildEffectPath(): String {
                            val format = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
                            val time = format.format(Date(System.currentTimeMillis()))
                            // A null style puts the text "null" in front of the timestamp.
                            return "${this@CloudProcessingActivity.cacheDir.absolutePath}${File.separator}${templateStyle?.style}$time.jpg"
                        }
                        // A cancel from the processing view simply closes this page.
                        override fun onCancelRequested() {
                            finish()
                        }

                        override fun getRetryMarginTop(): Int {
                            return defaultMode
                        }

                        override fun onAdClicked() {

                        }
                    }
                }
            // Constrained to all four edges of root, so the processing view covers the whole page.
            if (root != null) {
                root.addView(
                    cloudProcessing,
                    ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        topToTop = root.id
                        bottomToBottom = root.id
                        startToStart = root.id
                        endToEnd = root.id
                    })
            }
        }
        // Runs on every initView call, including when the view already existed.
        cloudProcessing?.startProcess()
    }

    /**
     * Shows an "unknown" failure on the given activity's processing view. It requires
     * cloudProcessing to be non-null.
     */
    private fun reportUnknownType(activity: CloudProcessingActivity) {
        activity.cloudProcessing!!.showFailure(
            hashMapOf(
                "type" to "unknown"
            )
        )
    }

    /**
     * Configures the shared static edit component for type 8. The source image is loaded and the
     * effect run only after conditionReady fires.
     */
    private fun initComponent() {
        val mFaceStyle = ComponentFactory.getInstance().staticEditComponent
        // Clears any source left on the shared component before applying the new config.
        mFaceStyle?.clearSource()
        val application = this.applicationContext
        val root = rootPath!!
        val templateId = this.templateId
        // Uses the container's current size. A view that has not been laid out yet reports 0.
        val layerWidth = this.mContainer.width.toFloat()
        val layerHeight = this.mContainer.height.toFloat()
        val processMode = ProcessMode.STRICT
        val transparentContainer = findViewById<FrameLayout>(R.id.fl_1px)
        // When TemplateEditManager has no template, 81 is passed in place of the template
        // category.
        val gender = if (TemplateEditManager.getInstance().template == null) {
            81
        } else {
            TemplateEditManager.getInstance().template!!.category
        }
        // A missing app set id is passed as an empty string.
        val privacySignatureCode = AppSetIdHelper.getInstance().appSetId ?: ""
        val config = StaticEditConfig(
            application,
            root,
            false,
            templateId,
            null,
            true,
            layerWidth,
            layerHeight,
            true,
            processMode,
            transparentContainer,
            false,
            gender,
            1,
            true,
            0,
            0,
            10000,
            true,
            privacySignatureCode
        )
        val activity = this@CloudProcessingActivity
        mFaceStyle?.let { component ->
            component.setCallback(object : IStaticEditCallback {
                override fun finisSwapLayers(dragId: String, targetId: String) {

                }

                override fun editAbleMediaLayerClicked(layerId: String) {

                }

                override fun deleteCellImg(layerId: String) {

                }

                override fun clickEmptyCellToAddImg(layerId: String) {
                }

                override fun conditionReady() {

                    // The component's view is moved into mContainer, sized to the container's
                    // current width and height.
                    val editView = component.getStaticEditView()
                    if (editView != null) {
                        val param = ConstraintLayout.LayoutParams(
                            activity.mContainer.width,
                            activity.mContainer.height
                        )
                        param.bottomToBottom = activity.mContainer.id
                        param.topToTop = activity.mContainer.id
                        param.leftToLeft = activity.mContainer.id
                        param.rightToRight = activity.mContainer.id
                        // A view can have only one parent, and addView throws if it is still
                        // attached elsewhere, so it is detached first.
                        if (editView.parent != null) {
                            val parent = editView.parent
                            (parent as ViewGroup).removeView(editView)
                        }
                        activity.mContainer.removeAllViews()
                        activity.mContainer
                            .addView(editView, param)
                        editView.requestLayout()
                    }

                    // A one-entry list: the source image path paired with an empty string.
                    val list = mutableListOf<Pair<String, String>>()
                    list.add(Pair(imagePath!!, ""))
                    // The effect runs only after the resource has been set on the layer, inside
                    // that call's completion callback.
                    component.setResToLayer(list) {
                        component.autoProcessEffect { success ->
                            LogUtil.debug(TAG, "initComponent: $success")
                            // On success the component's edit state and segments are cleared
                            // before the processing view is told the work is finished.
                            if (success && !activity.isDestroyed) {
                                component.releaseEditParamP2_1()
                                component.clearResForDefaultAction()
                                ComponentFactory.getInstance().segmentComponent?.clearSegments()
                                cloudProcessing?.finishProcess("")
                            } else {
                                // On failure, or if the activity was destroyed, an "unknown"
                                // failure is posted, but only while the activity is still alive.
                                if (!this@CloudProcessingActivity.isFinishing && !this@CloudProcessingActivity.isDestroyed) {
                                    cloudProcessing?.post {
                                        reportUnknownType(activity)
                                    }
                                }
                            }
                        }
                    }
                }

                override fun finishHandleEffect() {

                }

                override fun startHandleEffect() {

                }

            })
        }
        // The mask color is set on the config before it is handed to the component, where
        // setConfig applies it.
        config.setMaskColor(BannerFactory.ACCENT_COLOR)
        mFaceStyle?.setConfig(config)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the processing view free what it holds once the activity is gone.
        cloudProcessing?.releaseResources()
    }

    override fun onPause() {
        super.onPause()
        // Read by pendingAction to decide whether it can navigate now or must wait.
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // The flag is cleared before the replay, so the navigation runs at most once per deferral.
        if (runOnResume) {
            runOnResume = false
            pendingAction?.run()
        }
    }
}
