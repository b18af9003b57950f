/*
 * Applies an age-change style to a source photo, shows the processed result in a preview, and lets
 * the user switch styles from a horizontal list. onCreate reads the intent extras and then calls
 * initViews, which wires the title bar and list, and loadResource, which starts the reactor and
 * loads the style list off the main thread. Picking a style updates the preview, adapter
 * selection, title bar and blur overlay together in onBeanSelected. Saving hands the base class a
 * provider for the selected item's effect bitmap, and onExportSuccess then installs a listener
 * that shares the exported file. mScope and the reactor are released in onDestroy.
 */
package com.cydelor.justshot.templateedit.edit.age

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.gallery.util.ClickThrottle
import com.cydelor.advanceditor.photoedit.filter.CenterLayoutManager
import com.cydelor.common.utils.LogUtil
import com.cydelor.AppConfig
import com.cydelor.justshot.templateedit.bean.CloudBean
import com.cydelor.justshot.templateedit.bean.StyleRequestBuilder
import com.cydelor.justshot.templateedit.edit.CloudStyleAdapter
import com.cydelor.justshot.templateedit.edit.ItemSpacingDecoration
import com.cydelor.justshot.templateedit.edit.TemplateEditBaseActivity
import com.cydelor.justshot.templateedit.edit.common.CloudItemCallback
import com.cydelor.justshot.templateedit.edit.common.CloudItemReactor
import com.cydelor.justshot.templateedit.view.TemplateEditWatermarkView
import com.cydelor.justshot.templateedit.view.TemplateEditorTitleBar
import com.cydelor.onevent.OneEventLogger
import com.cydelor.util.MMKVHelper
import com.cydelor.util.ThreadUtils
import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.base.utils.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import sweetsnap.lite.snapchat.R

class AgeEditActivity : TemplateEditBaseActivity() {

    private var mSourcePath: String? = null
    /**
     * Comes from the "key_lock" extra and defaults to true. When it is false, loadResource
     * re-locks the initially selected bean after the lock checks have unlocked it.
     */
    private val mUnlockLazy: Boolean by lazy {
        val isLockLazy = intent.getBooleanExtra("key_lock", true)
        LogUtil.d(TAG, "mSourcePath = $isLockLazy")
        isLockLazy
    }

    private lateinit var mContainerLayout: FrameLayout
    private lateinit var mPreView: ImageView
    private lateinit var mStyleList: RecyclerView
    private lateinit var mTitleBar: TemplateEditorTitleBar

    private lateinit var mStyleBean: CloudBean
    private var mEffectPath: String? = null

    /**
     * Runs on the main dispatcher; onDestroy cancels it, which stops a loadResource coroutine that
     * is still waiting for the style list.
     */
    private val mScope = MainScope()
    private val adapter = AgeResAdapter()
    /**
     * Created on first access in loadResource. The handler builds each style request with the
     * bean, this activity, the value 6 and the input bitmap; the same 6 is also passed to setUp
     * and onTemplateSelected.
     */
    private val reactorLazy by lazy {
        // Clicks stay disabled from onStart until onFinish re-enables them.
        CloudItemReactor(this, object : CloudItemCallback {
            override fun onCloudStart() {
                adapter.clickDisabled = true
            }

            override fun onCloudFinish() {
                adapter.clickDisabled = false
            }
        }).setCloudHandler { bitmap, bean ->
            StyleRequestBuilder.buildStyleRequest(bean, this, 6, bitmap)
        }
    }

    /**
     * Must run after setContentView because every view is looked up here. mTitleBar also has to be
     * assigned before loadResource's coroutine reaches setCloudBean.
     */
    private fun initViews() {
        mTitleBar = findViewById(R.id.title_bar)!!
        mTitleBar.setFree(isFreeTemplate())
        mTitleBar.setListener(object : TemplateEditorTitleBar.TitleBarListener {
            override fun onBackClick() {
                showExitDialog()
            }

            override fun onSaveClick() {
                saveAndShareIfProvided()
            }
        })
        getBlurView()?.setFree(isFreeTemplate())

        mPreView = findViewById(R.id.preview)!!
        mContainerLayout = findViewById(R.id.fl_crop_container)!!

        mStyleList = findViewById(R.id.rv_td_style_list)!!
        mStyleList.layoutManager = CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        mStyleList.adapter = adapter
        mStyleList.addItemDecoration(ItemSpacingDecoration(this, adapter))
        // ClickThrottle drops rapid repeat taps, so a double tap starts only one selection.
        // Ad-locked items log one extra event before the selection is handed on.
        adapter.listener =
            CloudStyleAdapter.OnItemClickListener { pos, bean ->
                if (ClickThrottle.isAllowed()) {
                    OneEventLogger.logEvent(
                        this,
                        "CartoonEdit_material_click",
                        "template_id",
                        bean.resShowName + "_" + bean.groupId + "_" + bean.shortStyle
                    )
                    if (bean.isAdLock()) {
                        OneEventLogger.logEventValue(
                            applicationContext,
                            "age_template_material_rv_click",
                            bean.shortStyle
                        )
                    }
                    onTemplateSelected(pos, bean, 6)
                }
            }
    }

    /**
     * The save event is always logged. A save provider is installed only when the selected
     * position lies in [0, items.size) and that item already has an effectPath. For example, if
     * the selected position is -1, or the item has not been processed yet, nothing is provided.
     */
    private fun saveAndShareIfProvided() {
        OneEventLogger.logEventValue(
            applicationContext,
            "age_template_save_click",
            adapter.getSelectedBean()?.shortStyle
        )
        var effectMaskPath: String? = null
        if (adapter.items.isNotEmpty()) {
            if (adapter.getSelectedPosition() >= 0 && adapter.getSelectedPosition() < adapter.items.size) {
                effectMaskPath = adapter.items[adapter.getSelectedPosition()].effectPath
            }
        }

        effectMaskPath?.let { path ->
            val cloudBean = adapter.items[adapter.getSelectedPosition()]
            OneEventLogger.logEvent(
                this,
                "CartoonEdit_save_click",
                "template_id",
                cloudBean.resShowName + "_" + cloudBean.groupId + "_" + cloudBean.shortStyle
            )
            // Only the lambda is stored here; the bitmap is read from disk when the provider is
            // called, not at click time.
            setSaveProvider {
                BitmapLoader.load(this, path)
            }
        }
    }

    private fun loadResource() {
        mScope.launch {
            reactorLazy.setUp(6, this, mStyleBean.style, mSourcePath, mEffectPath) {
                // The reactor callback may arrive off the main thread, so all view work is posted
                // to main.
                ThreadUtils.runOnMain {
                    mPreView.setImageBitmap(it)
                    val waterView =
                        findViewById<TemplateEditWatermarkView>(R.id.water_mark)!!
                    val layoutParams = waterView.layoutParams
                    // Offsets the watermark by half the difference between the preview's sides.
                    // For example, a 1080x720 preview gets marginStart (1080-720)/2 = 180, and a
                    // 1080x1440 preview gets topMargin 180.
                    if (mPreView.width > mPreView.height) {
                        (layoutParams as FrameLayout.LayoutParams).marginStart =
                            (mPreView.width - mPreView.height) / 2
                    } else {
                        (layoutParams as FrameLayout.LayoutParams).topMargin =
                            (mPreView.height - mPreView.width) / 2
                    }
                    waterView.layoutParams = layoutParams
                    waterView.refresh()
                }
            }

            // Suspends this main-scope coroutine while the list is read and parsed on the IO
            // dispatcher, then resumes on main to touch the adapter.
            val result = async(Dispatchers.IO) {
                loadStyles()
            }.await()

            adapter.setItems(result)
            // Every item whose style equals the intent's style is selected and configured. If
            // several items match, the last one ends up as the adapter's selection.
            result.forEachIndexed { index, cloudBean ->
                if (cloudBean.style == mStyleBean.style) {
                    adapter.selectItem(index)
                    // A VIP-locked match is unlocked without a refresh. An ad-locked match is
                    // unlocked and flagged for refresh. Other items keep their flags.
                    if (cloudBean.isVipLock()) {
                        cloudBean.isUnlock = true
                        cloudBean.isNeedRefresh = false
                    } else if (cloudBean.isAdLock()) {
                        cloudBean.isUnlock = true
                        cloudBean.isNeedRefresh = true
                    }
                    // Reusing the effect path from the intent lets save work for the initial style
                    // without reprocessing.
                    mEffectPath?.let { path ->
                        cloudBean.effectPath = path
                    }
                    if (!mUnlockLazy) {
                        cloudBean.isUnlock = false
                    }
                    OneEventLogger.logEventValue(
                        applicationContext,
                        "age_template_edit_show",
                        cloudBean.shortStyle
                    )
                    OneEventLogger.logEvent(
                        this@AgeEditActivity,
                        "CartoonEdit_editpage_show",
                        "template_id",
                        cloudBean.resShowName + "_" + cloudBean.groupId + "_" + cloudBean.shortStyle
                    )
                    mTitleBar.setCloudBean(cloudBean)
                    mTitleBar.refresh()
                    placeBlurView(cloudBean)
                    OneEventLogger.logEventValue(
                        applicationContext,
                        "age_template_material_chose",
                        cloudBean.shortStyle
                    )
                }
            }
        }
    }

    /**
     * Reads the configured list from MMKV. The safe cast turns a non-string value into null, and
     * TextUtils.isEmpty treats null as empty, so both cases fall back to the bundled asset. If the
     * asset is empty too, the activity finishes and an empty list is returned.
     */
    private fun loadStyles(): List<CloudBean> {
        var s: String? =
            MMKVHelper.decodeValue("config_age_list", "") as? String
        LogUtil.d(TAG, "Age styles $s")
        if (TextUtils.isEmpty(s)) {
            // No configured list: fall back to the bundled asset
            adapter.useAssetUrl = true
            s = FileUtils.readAsset(this, "age_change/age.json")
        }
        if (TextUtils.isEmpty(s)) {
            finish()
            return emptyList()
        }

        return CloudBean.parse(s as String)
    }

    /**
     * Removing the overlay first keeps it from being added twice. It is added back only for
     * non-VIP users when the bean is locked and no ad is ready.
     */
    private fun placeBlurView(cloudBean: CloudBean) {
        getBlurView()?.setCloudBean(cloudBean)
        mContainerLayout.removeView(getBlurView())
        if (!AppConfig.getInstance().isVip() && !getBlurView()!!.isAdReady() && getBlurView()!!.isLocked()) {
            var width: Int = mPreView.width
            var height: Int = mPreView.height
            // Before layout the preview reports 0 for width or height. In that case the overlay
            // fills the container; otherwise it matches the preview, for example a centred
            // 1080x1080.
            val isCustomPreviewSize = width != 0 && height != 0
            if (!isCustomPreviewSize) {
                width = FrameLayout.LayoutParams.MATCH_PARENT
                height = FrameLayout.LayoutParams.MATCH_PARENT
            }
            val params = FrameLayout.LayoutParams(width, height)
            params.gravity = Gravity.CENTER
            mContainerLayout.addView(getBlurView(), params)
            getBlurView()?.showWithMask(true)
        }
    }

    /**
     * A null bean returns right after the base call. Otherwise the preview shows the bean's effect
     * bitmap if one exists, and the adapter, list scroll, title bar and blur overlay all move to
     * the new selection.
     */
    override fun onBeanSelected(pos: Int, cloudBean: CloudBean?) {
        super.onBeanSelected(pos, cloudBean)
        if (cloudBean == null) return
        cloudBean.effectPath?.let { path ->
            val bitmap = BitmapLoader.load(this, path)
            mPreView.setImageBitmap(bitmap)
        }
        OneEventLogger.logEventValue(
            applicationContext,
            "age_template_material_chose",
            cloudBean.shortStyle
        )
        adapter.selectItem(pos)
        // Guards against a call that arrives before initViews has assigned the list.
        if (::mStyleList.isInitialized) {
            mStyleList.layoutManager?.smoothScrollToPosition(mStyleList, RecyclerView.State(), pos)
        }
        mTitleBar.setCloudBean(cloudBean)
        mTitleBar.refresh()
        placeBlurView(cloudBean)
        OneEventLogger.logEvent(
            this,
            "CartoonEdit_material_choose",
            "template_id",
            cloudBean.resShowName + "_" + cloudBean.groupId + "_" + cloudBean.shortStyle
        )
    }

    /**
     * Uses shortStyle as the event source, or an empty string when there is no bean.
     */
    override fun getEventSource(cloudBean: CloudBean?): String {
        return cloudBean?.shortStyle ?: ""
    }

    override fun onExportSuccess(exportOutPath: String) {
        super.onExportSuccess(exportOutPath)
        // Logs only for non-VIP users when the title bar's bean is still locked and not
        // VIP-locked. Ad-locked beans log the rewarded event; any other lock logs the interstitial
        // event.
        if (!AppConfig.getInstance().isVip()) {
            val cloudBean = mTitleBar.cloudBean
            cloudBean?.let {
                if (!cloudBean.isUnlock) {
                    if (!cloudBean.isVipLock()) {
                        if (cloudBean.isAdLock()) {
                            OneEventLogger.logEventValue(
                                applicationContext,
                                "age_template_save_rv_click",
                                cloudBean.shortStyle
                            )
                        } else {
                            OneEventLogger.logEventValue(
                                applicationContext,
                                "age_template_save_inter_click",
                                cloudBean.shortStyle
                            )
                        }
                    }
                }
            }
        }

        // The listener is installed only after an export succeeds, so onNext always shares this
        // exportOutPath.
        mTitleBar.setSaveListener(object : TemplateEditorTitleBar.SaveListener {
            override fun onNext() {
                // Skips sharing if the activity has already been closed by the time the title bar
                // calls back.
                if (!isFinishing && !isDestroyed) {
                    if (adapter.items.isNotEmpty()) {
                        if (adapter.getSelectedPosition() >= 0 && adapter.getSelectedPosition() < adapter.items.size) {
                            val cloudBean = adapter.items[adapter.getSelectedPosition()]
                            OneEventLogger.logEvent(
                                this@AgeEditActivity,
                                "CartoonEdit_savepage_show",
                                "template_id",
                                cloudBean.resShowName + "_" + cloudBean.groupId + "_" + cloudBean.shortStyle
                            )
                        }
                    }
                    shareFile(exportOutPath)
                }
            }

            override fun onAdShown(stage: Int) {
                // Stage 1 logs the interstitial event and stage 2 logs the rewarded event; any
                // other stage logs nothing.
                when (stage) {
                    1 -> {
                        OneEventLogger.logEventValue(
                            applicationContext,
                            "ad_age_template_save_inter_show",
                            mTitleBar.cloudBean.shortStyle
                        )
                    }
                    2 -> {
                        OneEventLogger.logEventValue(
                            applicationContext,
                            "ad_age_template_save_rv_show",
                            mTitleBar.cloudBean.shortStyle
                        )
                    }
                }
            }
        })
    }

    /**
     * Once the blur overlay finishes, it is taken out of the container. A later placeBlurView call
     * may add it back.
     */
    override fun onBlurCompleted() {
        super.onBlurCompleted()
        mContainerLayout.removeView(getBlurView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.age_activity_edit)
        intent.getStringExtra("key_id")
        // The style bean is required; `!!` throws if the extra is missing.
        mStyleBean = intent.getParcelableExtra("style")!!
        mEffectPath = intent.getStringExtra("effect")
        // Without a source path the activity finishes before initViews, so the lateinit views stay
        // unset. onDestroy checks mPreView for this reason.
        mSourcePath = intent.getStringExtra("source") ?: run {
            finish()
            return
        }
        initViews()
        loadResource()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "Editing process destroy")
        // Cancelling first means a pending style load cannot touch views after they are cleared.
        mScope.cancel()
        if (::mPreView.isInitialized) {
            // Drops the preview's bitmap reference.
            mPreView.setImageBitmap(null)
        }
        reactorLazy.destroy()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every list item and redraws the title bar when the activity returns to the
        // foreground.
        adapter.notifyDataSetChanged()
        mTitleBar.refresh()
    }

    companion object {
        private const val TAG = "AgeEditActivity"
    }
}
