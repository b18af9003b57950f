/*
 * Base activity for template editing: it routes a chosen template either to EditProcessingActivity
 * or through a pro, ad and reward-credit check before handing it to overridable hooks, and it
 * exports a bitmap that a subclass supplies. Subclasses override onBeanSelected,
 * onBeanSelectedWithList, onBlurCompleted, onExportSuccess and getEventSource, and this class
 * calls them. currentBean and selectedIndex are written by onTemplateSelected, then read by the
 * EventBus handlers, the ad callbacks and unlockAllBeans. onCreate registers with EventBus and
 * builds the blur view and ad task, and onDestroy undoes this. An export runs in an IO coroutine:
 * it adds a watermark, writes a JPEG under DCIM/Camera, then registers the file with the gallery.
 */
package com.cydelor.justshot.templateedit.edit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import com.cydelor.advanceditor.editbase.util.ToastUtil
import com.cydelor.AppConfig
import com.cydelor.common.utils.DensityUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.justshot.advanceedit.util.CameraStorage
import com.cydelor.justshot.base.BaseActivity
import com.cydelor.justshot.share.ShareActivity
import com.cydelor.justshot.templateedit.ad.AdTemplateTask
import com.cydelor.justshot.templateedit.bean.CloudBean
import com.cydelor.justshot.templateedit.event.TemplateCancelEvent
import com.cydelor.justshot.templateedit.event.TemplateSelectedEvent
import com.cydelor.justshot.templateedit.process.EditProcessingActivity
import com.cydelor.justshot.templateedit.utils.TemplateEditUtils
import com.cydelor.justshot.templateedit.view.EditBlurView
import com.cydelor.justshot.templateedit.view.EditorConfirmDialog
import com.cydelor.justshot.templateedit.watermark.WatermarkHelper
import com.cydelor.onevent.OneEventLogger
import com.cydelor.provider.AppContext
import com.cydelor.util.FileUtils
import com.cydelor.util.MediaExporter
import com.cydelor.util.ScreenConstants
import com.cydelor.util.ThreadUtils
import com.calnonex.component.base.utils.BitmapLoader

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import sweetsnap.lite.snapchat.R

open class TemplateEditBaseActivity : BaseActivity(), AdTemplateTask.AdTemplateTaskListener {
    /**
     * Read from the intent only on first access, so the log line appears once, at that moment; the
     * value is 0 when the extra is absent.
     */
    private val groupId by lazy {
        intent.getIntExtra("key_template_group_id", 0).also {
            LogUtil.log("TemplateEditBaseActivity", "groupId: $it")
        }
    }
    private val resName by lazy {
        intent.getStringExtra("key_template_res_name").also {
            LogUtil.log("TemplateEditBaseActivity", "resName: $it")
        }
    }
    private val resId by lazy {
        intent.getIntExtra("key_template_res_ID", 0).also {
            LogUtil.log("TemplateEditBaseActivity", "resId: $it")
        }
    }
    /**
     * Filled in onCreate and forwarded unchanged to EditProcessingActivity when a template has no
     * effect path.
     */
    private var keyId: String? = null
    private var source: String? = null
    /**
     * The template last passed to onTemplateSelected; the event handlers, the unlock logic and
     * isAdReady all act on this same object.
     */
    private var currentBean: CloudBean? = null
    private var beanList: List<CloudBean>? = null
    private var selectedIndex = 0
    private var groupIndex = 0
    private var adTask: AdTemplateTask? = null

    private var blurView: EditBlurView? = null

    fun getBlurView(): EditBlurView? = blurView

    private var exitDialog: EditorConfirmDialog? = null

    /**
     * Kept so that setSaveProvider can start an export as soon as a provider is given.
     */
    private var saveProvider: (() -> Bitmap?)? = null

    /**
     * SupervisorJob keeps one failed export from cancelling the scope for later launches;
     * onDestroy cancels the scope, which also stops exports still running.
     */
    private val saveScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Read from the "free_template" extra; isAdReady falls back to it when there is no current
     * bean.
     */
    private var freeTemplate = false

    fun isFreeTemplate(): Boolean = freeTemplate

    private val watermarkHelper by lazy { WatermarkHelper() }

    /**
     * Deletion runs off the main thread because onDestroy calls this and the cache directory may
     * be large.
     */
    private fun clearTempFiles() {
        DensityUtil.runOnBackground(::deleteTempDir)
    }

    private fun deleteTempDir() {
        // Any exception is printed and swallowed so teardown cannot crash on a missing or locked
        // directory.
        try {
            val cacheDir = File(EditProcessingActivity.getCloudCacheDir())
            FileUtils.deleteDir(cacheDir)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissExitDialog() {
        // dismissAllowingStateLoss lets this run from onDestroy, after instance state has already
        // been saved.
        exitDialog?.dismissAllowingStateLoss()
        exitDialog = null
    }

    /**
     * AdTemplateTask listener callback; it re-delivers the current selection to both hooks and
     * does nothing once the activity is finishing or destroyed.
     */
    override fun onNext() {
        if (isFinishing || isDestroyed) {
            return
        }
        onBeanSelected(selectedIndex, currentBean)
        onBeanSelectedWithList(
            groupIndex,
            selectedIndex,
            currentBean,
            beanList
        )
    }

    open fun onBeanSelected(position: Int, selectString: CloudBean?) {}

    open fun onBeanSelectedWithList(
        groupIndex: Int,
        childIndex: Int,
        selectString: CloudBean?,
        curList: List<CloudBean>?
    ) {
    }

    open fun getEventSource(bean: CloudBean?): String = ""

    private fun initBlurView() {
        blurView = EditBlurView(this).apply {
            callBack = object : EditBlurView.ConfirmCallback {
                override fun onConfirm() {
                    onBlurCompleted()
                }
            }
        }
    }

    open fun onBlurCompleted() {}

    private fun initAdTask() {
        // The listener is this activity, so onNext, isAdReady and onAdShown arrive back here.
        adTask = AdTemplateTask(this, "36", "6").also {
            it.listener = this
        }
    }

    private fun applyRootPadding(rect: Rect?) {
        val root = findViewById<View>(R.id.activity_root)
        // The top padding equals the bar rect's height and the bottom padding equals
        // ScreenConstants.bottomInset; nothing changes if either the rect or the root view is
        // missing.
        if (rect != null && root != null) {
            root.setPadding(0, rect.height(), 0, ScreenConstants.bottomInset)
        }
    }

    override fun onNotchResult(keyboardVisible: Boolean, rKeyboardRect: Rect?, rBarsRect: Rect?) {
        super.onNotchResult(keyboardVisible, rKeyboardRect, rBarsRect)
        ThreadUtils.post { applyRootPadding(rBarsRect) }
    }

    fun shareFile(outFilePath: String) {
        val intent = Intent(this, ShareActivity::class.java).apply {
            putExtra("key_from_activity", "template")
            putExtra("share_file_path", outFilePath)
            data = Uri.fromFile(File(outFilePath))
        }
        startActivity(intent)
        // The editor closes once the share screen starts, so back navigation from sharing does not
        // return here.
        finish()
    }

    /**
     * 选中模板
     * @param position 当前选中的模板下标
     * @param cloudBean 选中的模板数据
     * @param initType 进入编辑器的方式
     */
    fun onTemplateSelected(position: Int, cloudBean: CloudBean, initType: Int) {
        // Stored before branching so later events and ad callbacks act on this selection.
        selectedIndex = position
        currentBean = cloudBean
        // 效果路径为空，直接跳转处理页
        if (cloudBean.effectPath.isNullOrEmpty()) {
            val intent = Intent(this, EditProcessingActivity::class.java).apply {
                putExtra("KEY_INIT_TYPE", initType)
                putExtra("key_id", keyId)
                putExtra("key_cloud_style_path", cloudBean)
                putExtra("element", source)
                putExtra("is_ad_template", cloudBean.isAdLock())
            }
            startActivity(intent)
            overridePendingTransition(R.anim.ai_process_in, R.anim.ai_edit_out)
        } else {
            checkAdAndApply(selectedIndex, cloudBean)
        }
    }

    /**
     * Checks run in order: pro user, not ad-locked, or already unlocked applies the bean at once;
     * otherwise a reward credit unlocks everything and is consumed; otherwise an ad is requested.
     * Example: a non-pro user picks a locked bean while holding one credit, so every bean is
     * unlocked, the bean is applied, and the credit drops.
     */
    private fun checkAdAndApply(position: Int, bean: CloudBean) {
        if (AppConfig.getInstance().isProUser()) {
            onBeanSelected(position, bean)
            return
        }

        if (bean.isAdLock()) {
            if (bean.isUnlock) {
                onBeanSelected(position, bean)
            } else {
                if (AppConfig.getInstance().hasRewardUnlock()) {
                    unlockAllBeans()
                    // Passes currentBean rather than bean; in every caller shown they are the same
                    // object.
                    onBeanSelected(position, currentBean)
                    AppConfig.getInstance().consumeRewardUnlock()
                } else {
                    // request ad show
                    if (adTask?.adShowing == false) {
                        adTask?.tryShowAd()
                    }
                }
            }
        } else {
            onBeanSelected(position, bean)
        }
    }

    /**
     * 接收AiOverly结果(事件总线的方式传递)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleAiOverlyResult(aiOverlyEvent: TemplateCancelEvent) {
        // A cancel event re-applies the current bean through the list path, but only when there is
        // a non-empty bean list.
        val bean = currentBean
        val beans = beanList
        if (!isDestroyed && !isFinishing && bean != null && beans?.isNotEmpty() == true) {
            checkAdAndApplyList(selectedIndex, bean, beans)
        }
    }

    /**
     * 接收其他模板的效果路径(事件总线的方式传递)
     * @param otherCloudBeanEvent 携带效果路径的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleOtherResult(otherCloudBeanEvent: TemplateSelectedEvent) {
        val bean = currentBean
        if (isDestroyed || isFinishing || bean == null) {
            return
        }
        // Mutates the shared current bean, so later reads of currentBean see the new effect path.
        bean.effectPath = otherCloudBeanEvent.effectPath
        checkAdAndApply(selectedIndex, bean)
    }

    /**
     * Same decision order as checkAdAndApply, but the result goes to onBeanSelectedWithList
     * together with the list.
     */
    private fun checkAdAndApplyList(
        position: Int,
        bean: CloudBean,
        beans: List<CloudBean>
    ) {
        if (AppConfig.getInstance().isProUser()) {
            onBeanSelectedWithList(groupIndex, position, bean, beans)
            return
        }

        if (bean.isAdLock()) {
            if (bean.isUnlock) {
                onBeanSelectedWithList(groupIndex, position, bean, beans)
            } else {
                if (AppConfig.getInstance().hasRewardUnlock()) {
                    unlockAllBeans()
                    onBeanSelectedWithList(
                        groupIndex,
                        position,
                        currentBean,
                        beanList
                    )
                    AppConfig.getInstance().consumeRewardUnlock()
                } else {
                    // request ad show
                    if (adTask?.adShowing == false) {
                        adTask?.tryShowAd()
                    }
                }
            }
        } else {
            onBeanSelectedWithList(groupIndex, position, bean, beans)
        }
    }

    /**
     * The current bean's free flag decides readiness; freeTemplate is used only when no bean is
     * selected.
     */
    override fun isAdReady() = currentBean?.isFree ?: freeTemplate

    override fun onAdShown(adPosId: Int) {
        OneEventLogger.onEvent(applicationContext, "ad_template_unlock_rv_show", getEventSource(currentBean))
        // Unlocking happens as soon as the ad is shown, not after it completes.
        unlockAllBeans()
    }

    /**
     * Marks the current bean and every listed bean unlocked, and clears isNeedRefresh on the
     * VIP-locked ones.
     */
    private fun unlockAllBeans() {
        // 当前的
        currentBean?.isUnlock = true
        currentBean?.let {
            if (it.isVipLock()) {
                it.isNeedRefresh = false
            }
        }

        // 全部的
        beanList?.forEach {
            it.isUnlock = true
            if (it.isVipLock()) {
                it.isNeedRefresh = false
            }
        }
    }

    override fun onBackPressed() {
        // Back never finishes directly; the activity finishes only from the dialog's confirm
        // callback.
        showExitDialog()
    }

    fun showExitDialog() {
        // A new dialog is built on each call and replaces the previous reference.
        exitDialog = EditorConfirmDialog()
        exitDialog?.setCallback(object : EditorConfirmDialog.Companion.Callback {
            override fun onConfirm() {
                LogUtil.log("TemplateEditBaseActivity", "EditorConfirmDialog finish click")
                finish()
            }

            override fun dismiss() {
                // Clearing the reference here stops dismissExitDialog from acting on a dialog that
                // is already closed.
                exitDialog = null
            }
        })
        exitDialog?.show(supportFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the handlers can fire; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)

        freeTemplate = intent.getBooleanExtra("free_template", false)
        keyId = intent.getStringExtra("key_id")
        source = intent.getStringExtra("source")

        initBlurView()
        initAdTask()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling first stops pending exports before the watermark helper they use is released.
        saveScope.cancel()
        dismissExitDialog()
        watermarkHelper.release()
        EventBus.getDefault().unregister(this)
        clearTempFiles()
    }

    override fun onPause() {
        super.onPause()
        // Released on every pause as well as in onDestroy.
        watermarkHelper.release()
    }

    /* 统一导出 */
    open fun onExportSuccess(exportOutPath: String) {}

    /**
     * Each call starts a new export at once, so calling it twice writes two files.
     */
    fun setSaveProvider(provider: () -> Bitmap?) {
        saveProvider = provider
        saveAndShareIfProvided()
    }

    private fun saveAndShareIfProvided() {
        val provider = saveProvider ?: return
        saveAndThenShare(provider)
    }

    private fun saveAndThenShare(provider: () -> Bitmap?) {
        saveScope.launch {
            // Locale.ENGLISH keeps the timestamp digits ASCII; two exports within the same second
            // build the same path.
            val timeFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
            val exportSuccessString = "SweetSnap_ST_${timeFormat.format(Date(System.currentTimeMillis()))}.jpg"
            val exportOutPath =
                FileUtils.getStorageRoot(this@TemplateEditBaseActivity) + File.separator + "DCIM" + File.separator + "Camera" + File.separator + exportSuccessString
            // Creates the DCIM/Camera folders if they are missing, so the write does not fail on a
            // fresh storage root.
            TemplateEditUtils.ensureParentDirs(File(exportOutPath))

            // The provider is invoked inside the IO coroutine, so building the bitmap happens off
            // the main thread.
            watermarkHelper.addWatermark(provider()) { bitmap ->
                if (bitmap != null) {
                    // onExportSuccess runs only when the write returned true. A failed write shows
                    // the same toast as a null bitmap.
                    if (BitmapLoader.saveBitmap(bitmap, exportOutPath)) {
                        // On Android 11 and above the file goes through MediaExporter; older
                        // versions use a media scan of the path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            MediaExporter.saveImageToGallery(AppContext.getContext(), exportOutPath)
                        } else {
                            CameraStorage.scanFile(this@TemplateEditBaseActivity, exportOutPath)
                        }
                        onExportSuccess(exportOutPath)
                    } else {
                        showSaveFailed()
                    }
                } else {
                    showSaveFailed()
                }
            }
        }
    }

    /**
     * The failure can be reported from a background thread, so the toast is posted to the UI
     * thread.
     */
    private fun showSaveFailed() = runOnUiThread { showSaveFailedToast() }

    private fun showSaveFailedToast() {
        ToastUtil.show(config.context, R.string.file_save_failed)
    }
}
