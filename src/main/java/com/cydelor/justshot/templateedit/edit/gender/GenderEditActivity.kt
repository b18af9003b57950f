/*
 * Hosts the style picker for a gender-change template: the source photo is rendered once, the
 * style list is loaded and split into female and male entries, and the user browses and saves
 * variants. onCreate reads the intent and finishes at once when there is no source path; otherwise
 * initViews binds the views with both gender tabs unclickable, and setUpResource starts the render
 * and then loads the list on the IO dispatcher. splitAndApplyStyles selects the entry matching the
 * incoming style and emotion, then clicks the matching tab to set mode. The fields mode,
 * selectedPositions and animating tie the tab clicks, item selection and list-swap animation
 * together.
 */
package com.cydelor.justshot.templateedit.edit.gender

import android.animation.Animator
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.gallery.util.ClickThrottle
import com.cydelor.AppConfig
import com.cydelor.advanceditor.photoedit.filter.CenterLayoutManager
import com.cydelor.common.utils.LogUtil
import com.cydelor.justshot.databinding.GenderActivityEditBinding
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
import com.calnonex.component.base.utils.AssetUtils
import com.calnonex.component.base.utils.BitmapLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import sweetsnap.lite.snapchat.R

/**
 * The activity itself is the click listener for both gender tabs; its onClick ignores taps while
 * the list-swap animation runs.
 */
class GenderEditActivity : TemplateEditBaseActivity(), View.OnClickListener {

    /**
     * Main-thread scope for resource setup, cancelled in onDestroy so a pending render or list
     * load stops with the activity.
     */
    private val scope = MainScope()

    private val bindingLazy = lazy { GenderActivityEditBinding.inflate(layoutInflater) }
    private val binding: GenderActivityEditBinding by bindingLazy
    /**
     * Reads the unlock flag lazily, defaulting to true when the extra is absent; false forces the
     * preselected entry to stay locked.
     */
    private val unLockLazy = lazy {
        val unLock = intent.getBooleanExtra(PARAM_UN_LOCK, true)
        LogUtil.debug(LOG_TAG, "mSourcePath = $unLock")
        unLock
    }
    /**
     * Built on first use, with request type 7 and the shared key format, so both rendering and
     * caching use the same key for a style.
     */
    private val itemReactorLazy = lazy {
        CloudItemReactor(this, ReactorCallback(this)).setCloudHandler { bitmap, bean ->
            StyleRequestBuilder.buildStyleRequest(bean, this, 7, bitmap)
        }.setKeyGenerator(keyGenerator)
    }

    private val itemReactor: CloudItemReactor by itemReactorLazy
    private val isUnLocked: Boolean by unLockLazy

    private lateinit var titleBar: TemplateEditorTitleBar
    private lateinit var preview: ImageView
    private lateinit var femaleView: TextView
    private lateinit var maleView: TextView
    private lateinit var lineFemale: View
    private lateinit var lineMale: View
    private lateinit var recycleView: RecyclerView
    private lateinit var flContainer: FrameLayout
    private val adapter: GenderResAdapter = GenderResAdapter()

    private val femaleBeans: MutableList<CloudBean> = ArrayList()
    private val maleBeans: MutableList<CloudBean> = ArrayList()
    /**
     * Maps a mode (1 or 2) to the selected index in that tab's list, so a tab switch can restore
     * its selection.
     */
    private val selectedPositions = SparseIntArray(2)

    /**
     * 0 until a tab is first clicked, then CLOUD_EDIT_SEX_FEMALE or CLOUD_EDIT_SEX_MALE.
     */
    private var mode: Int = 0
    private var animating = false
    private lateinit var styleBean: CloudBean
    private var effectPath: String? = null
    private var sourcePath: String? = null

    /**
     * Joins style and emotion, so style "Female" with emotion "smile" gives "Female_smile".
     */
    private val keyGenerator: (CloudBean) -> String = {
        it.style + "_" + it.emotion
    }

    /**
     * Logs an event for non-VIP users whose bean is still locked and not VIP-locked, choosing the
     * ad-lock or interstitial event, then installs the save listener.
     */
    override fun onExportSuccess(exportOutPath: String) {
        super.onExportSuccess(exportOutPath)

        if (!AppConfig.getInstance().isVip()) {
            titleBar.cloudBean?.let {
                if (!it.isUnlock) {
                    if (it.isVipLock()) {
                        // nothing need to do.
                    } else {
                        if (it.isAdLock()) {
                            OneEventLogger.logEventValue(
                                applicationContext,
                                "gender_template_save_rv_click",
                                buildStyleKey(titleBar.cloudBean)
                            )
                        } else {
                            OneEventLogger.logEventValue(
                                applicationContext,
                                "gender_template_save_inter_click",
                                buildStyleKey(titleBar.cloudBean)
                            )
                        }
                    }
                }
            }
        }
        // The listener shares the exported file on onNext and logs ad impressions, mapping ad type
        // 1 to the interstitial event and 2 to the rewarded one.
        titleBar.setSaveListener(object : TemplateEditorTitleBar.SaveListener {

            override fun onNext() {
                if (isFinishing || isDestroyed) return
                // Guards the index so an empty list or a -1 selection skips logging but still
                // shares.
                if (!adapter.items.isEmpty() && adapter.getSelectedPosition() >= 0 && adapter.getSelectedPosition() < adapter.items.size) {
                    val cloudBean = adapter.items[adapter.getSelectedPosition()]
                    OneEventLogger.logEvent(
                        this@GenderEditActivity,
                        "CartoonEdit_savepage_show", "template_id",
                        cloudBean.resShowName + "_" + cloudBean.groupId + "_" + buildStyleKey(cloudBean)
                    )
                }
                shareFile(exportOutPath)
            }

            override fun onAdShown(adType: Int) {
                when (adType) {
                    1 -> {
                        OneEventLogger.logEventValue(
                            applicationContext,
                            "ad_gender_template_save_inter_show",
                            buildStyleKey(titleBar.cloudBean)
                        )
                    }

                    2 -> {
                        OneEventLogger.logEventValue(
                            applicationContext,
                            "ad_gender_template_save_rv_show",
                            buildStyleKey(titleBar.cloudBean)
                        )
                    }
                }
            }

        })
    }

    override fun onBlurCompleted() {
        super.onBlurCompleted()
        // Drops the blur overlay once its work completes; updateBlurView adds it back if needed.
        flContainer.removeView(getBlurView())
    }

    override fun onClick(v: View) {
        if (animating) return

        when (v.id) {
            R.id.tv_female -> {
                LogUtil.debug(LOG_TAG, "Female click! mode=$mode")
                // Re-tapping the active tab does nothing, so the list is never swapped onto
                // itself.
                if (mode == CLOUD_EDIT_SEX_FEMALE) return
                femaleView.isSelected = true
                lineFemale.visibility = View.VISIBLE
                lineMale.visibility = View.GONE
                femaleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                maleView.isSelected = false
                maleView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                val oldMode = mode
                mode = CLOUD_EDIT_SEX_FEMALE
                // The first click comes from splitAndApplyStyles, which has already filled the
                // adapter, so only the tab styling and mode are set.
                if (oldMode == 0) {
                    return
                }

                switchStyleList(femaleBeans)
            }

            R.id.tv_male -> {
                LogUtil.debug(LOG_TAG, "Male click! mode=$mode")
                if (mode == CLOUD_EDIT_SEX_MALE) return
                femaleView.isSelected = false
                lineFemale.visibility = View.GONE
                lineMale.visibility = View.VISIBLE
                femaleView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                maleView.isSelected = true
                maleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                val oldMode = mode
                mode = CLOUD_EDIT_SEX_MALE
                if (oldMode == 0) {
                    return
                }
                switchStyleList(maleBeans)
            }

            else -> {}
        }
    }

    /**
     * Needs the "style" extra, as the non-null assertion throws without it; a missing "source"
     * finishes before any view is bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = binding.root
        setContentView(root)
        intent.getStringExtra("key_id")
        styleBean = intent.getParcelableExtra("style")!!
        effectPath = intent.getStringExtra("effect")
        sourcePath = intent.getStringExtra("source")
        if (sourcePath == null) {
            finish()
            return
        }
        initViews()
        setUpResource()
    }

    private fun initViews() {
        titleBar = findViewById(R.id.title_bar)!!
        lineFemale = findViewById(R.id.line_female)!!
        lineMale = findViewById(R.id.line_male)!!
        flContainer = findViewById(R.id.fl_crop_container)!!
        titleBar.setFree(isFreeTemplate())
        titleBar.setListener(object : TemplateEditorTitleBar.TitleBarListener {
            override fun onBackClick() {
                showExitDialog()
            }

            override fun onSaveClick() {
                saveAndShareIfProvided()
            }
        })
        // Blur view and title bar both get the free flag, so they show the same lock state.
        getBlurView()?.setFree(isFreeTemplate())

        preview = findViewById(R.id.preview)!!
        femaleView = findViewById<TextView>(R.id.tv_female)!!.apply {
            setOnClickListener(this@GenderEditActivity)
        }
        maleView = findViewById<TextView>(R.id.tv_male)!!.apply {
            setOnClickListener(this@GenderEditActivity)
        }
        // lock until resources are loaded.
        femaleView.isClickable = false
        maleView.isClickable = false

        recycleView = findViewById<RecyclerView>(R.id.rv_td_style_list)!!.apply {
            val layManager = CenterLayoutManager(
                this@GenderEditActivity, LinearLayoutManager.HORIZONTAL, false
            )
            layManager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = layManager
            setAdapter(this@GenderEditActivity.adapter)
            addItemDecoration(ItemSpacingDecoration(this@GenderEditActivity, this@GenderEditActivity.adapter))
        }
        // Throttled item taps are logged, plus an extra event for ad-locked items, before being
        // handed to the base class with type 7.
        adapter.listener = object : CloudStyleAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, item: CloudBean) {
                if (!ClickThrottle.canClick()) return
                OneEventLogger.logEvent(this@GenderEditActivity, "CartoonEdit_material_click", "template_id",
                    item.resShowName + "_" + item.groupId + "_" + buildStyleKey(item))

                if (item.isAdLock()) {
                    OneEventLogger.logEventValue(applicationContext, "gender_template_material_rv_click", buildStyleKey(item)
                    )
                }
                onTemplateSelected(position, item, 7)
            }
        }
    }

    override fun getEventSource(bean: CloudBean?): String {
        return buildStyleKey(bean)
    }

    /**
     * Called by the base class on a selection; a null bean changes nothing.
     */
    override fun onBeanSelected(position: Int, styleBean: CloudBean?) {
        super.onBeanSelected(position, styleBean)
        if (styleBean == null) {
            return
        }

        // Shows the bean's rendered effect when it has one, otherwise keeps the current preview.
        styleBean.effectPath?.let {
            preview.setImageBitmap(BitmapLoader.loadBitmap(this, it))
        }

        OneEventLogger.logEventValue(applicationContext, "gender_template_material_chose", buildStyleKey(styleBean))

        adapter.selectItem(position)
        if (::recycleView.isInitialized) {
            val layoutManager = recycleView.layoutManager
            layoutManager?.smoothScrollToPosition(recycleView, RecyclerView.State(), position)
        }

        // Clearing first leaves only the current tab's entry, so after selecting index 3 under
        // female ({1:3}) a switch to male reads -1 and no male item is selected.
        selectedPositions.clear()
        selectedPositions.put(mode, position)
        titleBar.cloudBean = styleBean
        titleBar.refresh()
        updateBlurView(styleBean)

        OneEventLogger.logEvent(this, "CartoonEdit_material_choose", "template_id",
            styleBean.resShowName + "_" + styleBean.groupId + "_" + buildStyleKey(styleBean))
    }

    /**
     * Order matters: setUp starts the render before the list loads, and the list is applied on the
     * main thread after the IO load returns.
     */
    private fun setUpResource() {
        scope.launch {
            itemReactor.setUp(
                7,
                this,
                keyGenerator(styleBean),
                sourcePath,
                effectPath
            ) { bitmap ->
                ThreadUtils.runOnMain {
                    // Offsets the watermark by half the difference between the preview's sides on
                    // its longer axis, e.g. a preview 1080 wide by 720 high gives marginStart 180.
                    val waterMark = findViewById<TemplateEditWatermarkView>(R.id.water_mark)!!
                    val layoutParams = waterMark.layoutParams
                    val params = layoutParams as FrameLayout.LayoutParams
                    if (preview.width > preview.height) {
                        params.marginStart = (preview.width - preview.height) / 2
                    } else {
                        params.topMargin = (preview.height - preview.width) / 2
                    }
                    waterMark.layoutParams = layoutParams
                    waterMark.refresh()
                    preview.setImageBitmap(bitmap)
                }
            }

            // Load the style list off the main thread.
            val list = async(Dispatchers.IO) {
                loadCloudBeans()
            }.await()
            splitAndApplyStyles(list)
        }
    }

    /**
     * The prefix depends on the current mode, so 1 gives "Female_" and 0 or 2 give "Male_"; a null
     * bean or shortStyle appends "null".
     */
    private fun buildStyleKey(bean: CloudBean?): String {
        return (if (CLOUD_EDIT_SEX_FEMALE == mode) "Female" else "Male") + "_" + (bean?.shortStyle)
    }

    /**
     * Runs on the IO dispatcher; an empty cached string counts as no cache, and an empty asset
     * finishes the activity and returns an empty list.
     */
    private fun loadCloudBeans(): List<CloudBean> {
        // Prefer the cached config, fall back to the bundled asset.
        var json: String? = null
        val cached = MMKVHelper.decodeValue("config_gender_list", "") as? String
        LogUtil.debug(LOG_TAG, "Gender styles $cached")
        if (!TextUtils.isEmpty(cached)) {
            json = cached
        }
        if (json == null) {
            // Tells the adapter its items come from the bundled asset rather than the cached
            // config.
            adapter.useAssetUrl = true
            json = AssetUtils.readAssetText(this, "gender_change/gender.json")
        }

        if (json.isEmpty()) {
            finish()
            return emptyList()
        }

        return CloudBean.parse(json)
    }

    /**
     * Split is case-insensitive on style; everything not "Female" goes to the male list.
     */
    private fun splitAndApplyStyles(list: List<CloudBean>) {
        val group = list.partition {
            "Female".equals(it.style, true)
        }

        femaleBeans += group.first
        maleBeans += group.second

        // This destructured mode is local and shadows the field, which stays unchanged until the
        // tab click below runs onClick.
        val (dest, mode) = if ("Female".equals(styleBean.style, true)) {
            femaleBeans to CLOUD_EDIT_SEX_FEMALE
        } else {
            maleBeans to CLOUD_EDIT_SEX_MALE
        }
        // The loop does not stop at a match, so each entry whose emotion matches runs the block,
        // and the last match stays selected. With no match, nothing is selected and the tabs wait
        // for the reactor to enable them.
        var i = 0
        while (i < dest.size) {
            val it = dest[i]
            if (it.emotion.equals(styleBean.emotion, ignoreCase = true)) {
                // The preselected entry starts unlocked; only ad-locked entries are marked as
                // needing refresh.
                if (it.isVipLock()) {
                    it.isUnlock = true
                    it.isNeedRefresh = false
                } else if (it.isAdLock()) {
                    it.isUnlock = true
                    it.isNeedRefresh = true
                }
                // The incoming effect path is reused, so the already-rendered result shows without
                // a new request.
                effectPath?.let { path -> it.effectPath = path }

                // A false unlock flag from the intent overrides the unlocking done above.
                if (!isUnLocked) {
                    it.isUnlock = false
                }

                titleBar.cloudBean = it

                updateBlurView(it)

                titleBar.refresh()

                OneEventLogger.logEventValue(
                    applicationContext,
                    "gender_template_edit_show",
                    buildStyleKey(it)
                )

                OneEventLogger.logEvent(this, "CartoonEdit_editpage_show", "template_id",
                    it.resShowName + "_" + it.groupId + "_" + buildStyleKey(it))

                OneEventLogger.logEventValue(
                    applicationContext,
                    "gender_template_material_chose",
                    buildStyleKey(it)
                )

                // Items go into the adapter before selectItem, so the index refers to this list.
                adapter.setItems(dest)
                adapter.selectItem(i)
                selectedPositions.put(if (mode == CLOUD_EDIT_SEX_FEMALE) CLOUD_EDIT_SEX_FEMALE else CLOUD_EDIT_SEX_MALE, i)
                LogUtil.debug(
                    LOG_TAG,
                    (if (mode == CLOUD_EDIT_SEX_FEMALE) "Female" else "Male") + " found!"
                )
                femaleView.isClickable = true
                maleView.isClickable = true
                val target = if (mode == CLOUD_EDIT_SEX_FEMALE) femaleView else maleView
                // Runs onClick with the field mode still 0, which sets the tab and mode but skips
                // the animated list swap.
                target.performClick()
            }
            i++
        }
    }

    /**
     * Removes the overlay first so it is never added twice, then adds it only for non-VIP users
     * when it is locked and no ad is ready.
     */
    private fun updateBlurView(bean: CloudBean) {
        getBlurView()?.apply {
            setCloudBean(bean)
        }
        flContainer.removeView(getBlurView())
        if (!AppConfig.getInstance().isVip()) {
            if (!getBlurView()!!.isAdReady() && getBlurView()!!.isLocked()) {
                // 需要在 flContainer 中增加布局
                var w = -1
                var h = -1
                if (preview.width != 0 && preview.height != 0) {
                    w = preview.width
                    h = preview.height
                }
                val layoutParams = FrameLayout.LayoutParams(w, h)
                layoutParams.gravity = Gravity.CENTER
                flContainer.addView(getBlurView(), layoutParams)
                getBlurView()?.showWithMask(true)
            }
        }
    }

    /**
     * Logs the tap, then sets a save provider only for a valid selection with an effect path; the
     * bitmap loads when the provider is called, not here.
     */
    private fun saveAndShareIfProvided() {
        OneEventLogger.logEventValue(
            applicationContext,
            "gender_template_save_click",
            buildStyleKey(adapter.getSelectedBean())
        )

        if (!adapter.items.isEmpty()) {
            if (adapter.getSelectedPosition() >= 0 && adapter.getSelectedPosition() < adapter.items.size) {
                val bean = adapter.items[adapter.getSelectedPosition()]
                val mEffectPath = bean.effectPath
                if (mEffectPath != null) {
                    OneEventLogger.logEvent(this, "CartoonEdit_save_click", "template_id",
                        bean.resShowName + "_" + bean.groupId + "_" + buildStyleKey(bean))
                    setSaveProvider { BitmapLoader.loadBitmap(this, mEffectPath) }
                }
            }
        }
    }

    /**
     * Slides the list down by dp_80 while fading it out over 250 ms, swaps the items and restores
     * the tab's saved selection, then slides it back, with animating set until the return
     * animation ends.
     */
    private fun switchStyleList(beans: List<CloudBean>) {
        recycleView.animate()
            .translationYBy(resources.getDimensionPixelOffset(R.dimen.dp_80).toFloat())
            .alpha(0f)
            .setDuration(250L)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    animating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    adapter.setItems(beans)
                    // A tab with no saved entry gets -1.
                    adapter.selectItem(selectedPositions[mode, -1])
                    recycleView.animate()
                        .translationYBy(-resources.getDimensionPixelOffset(R.dimen.dp_80).toFloat())
                        .alpha(1f)
                        .setDuration(250L)
                        .setListener(AnimationEndListener(this@GenderEditActivity))
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    /**
     * While a cloud render runs, both tabs and item taps are disabled; they are enabled again when
     * it finishes.
     */
    private class ReactorCallback(private val activity: GenderEditActivity) : CloudItemCallback {
        override fun onCloudFinish() {
            activity.femaleView.isClickable = true
            activity.maleView.isClickable = true
            activity.adapter.clickDisabled = false
        }

        override fun onCloudStart() {
            activity.femaleView.isClickable = false
            activity.maleView.isClickable = false

            activity.adapter.clickDisabled = true
        }
    }

    /**
     * Rebinds every list item and refreshes the title bar each time the activity returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()

        titleBar.refresh()
    }

    private class AnimationEndListener(private val activity: GenderEditActivity) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            activity.animating = false
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(LOG_TAG, "Editing process destroy")
        scope.cancel()
        // Views are not bound when onCreate finished early.
        if (::preview.isInitialized) {
            preview.setImageBitmap(null)
        }
        itemReactor.destroy()
    }

    companion object {
        private const val LOG_TAG = "SexEditActivity"

        /**
         * Mode values; 0 is left for the state before any tab click.
         */
        private const val CLOUD_EDIT_SEX_FEMALE = 1
        private const val CLOUD_EDIT_SEX_MALE = 2

        const val PARAM_UN_LOCK = "key_lock"
    }
}
