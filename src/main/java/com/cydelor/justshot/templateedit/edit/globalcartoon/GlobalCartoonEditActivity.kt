/*
 * Edits a whole-body cartoon result: a large preview of the styled image, a small rounded card of
 * the original photo over its lower corner, and a horizontal list of styles to switch between.
 * onCreate reads the style, effect path and source path from the intent, finishing at once if no
 * source path is given, then initView binds the views and starts mItemReactor, and loadResource
 * fills the list from the MMKV cache or from StylesLoader. A list tap goes through the base
 * class's onTemplateSelected, and the bean that comes back in onBeanSelected updates the preview,
 * title bar and lock overlay. On save, the effect bitmap is resized to the preview's aspect and a
 * snapshot of the source card is drawn onto it. All view changes run on the main-thread
 * coroutineScope, which onDestroy cancels together with the load timeout timer.
 */
package com.cydelor.justshot.templateedit.edit.globalcartoon

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melnetor.gallery.util.ClickThrottle
import com.google.gson.Gson
import com.cydelor.advanceditor.editbase.util.BitmapUtils
import com.cydelor.advanceditor.photoedit.filter.CenterLayoutManager
import com.cydelor.AppConfig
import com.cydelor.common.utils.LogUtil
import com.cydelor.core.AppContextProvider
import com.cydelor.justshot.template.bean.TemplateListResponse
import com.cydelor.justshot.templateedit.bean.CloudBean
import com.cydelor.justshot.templateedit.bean.StyleRequestBuilder
import com.cydelor.justshot.templateedit.camera.StylesLoader
import com.cydelor.justshot.templateedit.edit.CloudStyleAdapter
import com.cydelor.justshot.templateedit.edit.ItemSpacingDecoration
import com.cydelor.justshot.templateedit.edit.TemplateEditBaseActivity
import com.cydelor.justshot.templateedit.edit.common.CloudItemCallback
import com.cydelor.justshot.templateedit.edit.common.CloudItemReactor
import com.cydelor.justshot.templateedit.utils.TemplateEditUtils
import com.cydelor.justshot.templateedit.view.TemplateEditWatermarkView
import com.cydelor.justshot.templateedit.view.TemplateEditorTitleBar
import com.cydelor.onevent.OneEventLogger
import com.cydelor.util.DeviceUtils
import com.cydelor.util.MMKVHelper
import com.cydelor.util.ThreadUtils
import com.cydelor.util.ViewAnimUtils
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.utils.BitmapLoader

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import sweetsnap.lite.snapchat.R

/**
 * 整身卡通编辑页
 * 上半部分是合成效果图
 * 左下角是源图
 * 底部是一个图片列表
 */
class GlobalCartoonEditActivity : TemplateEditBaseActivity() {

    /**
     * Bound in initView; lateinit, so they stay unset when onCreate finishes early for a missing
     * source path.
     */
    private lateinit var titleBar: TemplateEditorTitleBar;
    private lateinit var retryLoadTv: TextView;
    private lateinit var flContainer: FrameLayout;
    private lateinit var retryProgress: ProgressBar;

    private lateinit var preview: ImageView;
    private lateinit var mWatermarkView: TemplateEditWatermarkView;
    private lateinit var materialRv: RecyclerView;

    private lateinit var mSourceSwitchLayout: LinearLayout;
    private lateinit var mSourceImageView: ImageView;
    private lateinit var mSourceCardView: FrameLayout;

    private lateinit var mSourceSwitchImageView: ImageView;
    private lateinit var mSourceSwitchTextView: TextView;
    private lateinit var mEditBlurContainer: FrameLayout;

    /**
     * Set when the retry link starts a load and cleared by retryFailed or retrySuccess, so
     * repeated taps start at most one load at a time.
     */
    private var isRetrying: Boolean = false;
    /**
     * Toggled by the ON/OFF switch; when false, captureSourceBitmap returns null and the saved
     * image gets no source card.
     */
    private var sourceVisible: Boolean = true;

    /**
     * Coroutines here run on the main dispatcher, so launch blocks may touch views; cancelled in
     * onDestroy.
     */
    private val coroutineScope = MainScope()
    private val materialAdapter = GlobalCartoonResAdapter()

    /**
     * Parcelable "style" extra; its style field is matched against the loaded list to preselect an
     * entry.
     */
    private lateinit var mStyle: CloudBean
    /**
     * Reads "key_lock", defaulting to true; when false, loadResourceSuccess forces the preselected
     * item back to locked after its lock rules have run.
     */
    private val isUnLock by lazy {
        val booleanExtra = intent.getBooleanExtra("key_lock", true)
        LogUtil.log(TAG, "mSourcePath = $booleanExtra")
        booleanExtra
    }
    /**
     * Both come from intent extras; effectPath is copied onto the preselected bean and also sizes
     * the preview layout.
     */
    private var sourcePath: String? = null;
    private var effectPath: String? = null;

    /**
     * Must run after setContentView and after mStyle and both paths are set, because
     * mItemReactor.setUp reads them.
     */
    private fun initView() {
        titleBar = findViewById(R.id.title_bar)!!
        retryLoadTv = findViewById(R.id.retry_load)!!;
        flContainer = findViewById(R.id.fl_crop_container)!!
        retryProgress = findViewById(R.id.retry_progressbar)!!
        preview = findViewById(R.id.preview)!!
        mWatermarkView = findViewById(R.id.water_mark)!!
        materialRv = findViewById(R.id.rv_td_style_list)!!
        mSourceSwitchLayout = findViewById(R.id.ll_switch)!!
        mSourceImageView = findViewById(R.id.iv_source)!!
        mSourceCardView = findViewById(R.id.cv_source)!!
        mSourceSwitchImageView = findViewById(R.id.iv_switch)!!
        mSourceSwitchTextView = findViewById(R.id.tv_switch)!!
        mEditBlurContainer = findViewById(R.id.edit_blur_container)!!

        ViewAnimUtils.addPressEffect(mSourceSwitchLayout, 0.4f, 0.85f)
        initRetryText()
        titleBar.setFree(isFreeTemplate())
        titleBar.setListener(object : TemplateEditorTitleBar.TitleBarListener {
            override fun onBackClick() {
                showExitDialog()
            }

            override fun onSaveClick() {
                saveImage()
            }
        })
        getBlurView()?.setFree(isFreeTemplate())

        val layoutManager = CenterLayoutManager(this, RecyclerView.HORIZONTAL, false)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        materialRv.layoutManager = layoutManager
        materialRv.adapter = materialAdapter

        materialRv.addItemDecoration(
            ItemSpacingDecoration(
                this, materialAdapter
            )
        )

        // Clicks are throttled, and ad-locked items log one extra event; selection is passed to
        // the base class with the same 10 used by setUp and the cloud handler.
        materialAdapter.listener = object : CloudStyleAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, item: CloudBean) {
                if (ClickThrottle.canClick()) {
                    OneEventLogger.logEvent(
                        this@GlobalCartoonEditActivity,
                        "CartoonEdit_material_click",
                        "template_id",
                        item.resShowName + "_" + item.groupId + "_" + item.id
                    )
                    if (item.isAdLock()) {
                        OneEventLogger.logEventValue(
                            applicationContext,
                            "global_template_material_rv_click", item.id.toString()
                        )
                    }
                    onTemplateSelected(position, item, 10)
                }
            }
        }
        // The setUp callback may arrive off the main thread, so the bitmap is posted back; the
        // watermark and source card are laid out only after the preview holds an image, since both
        // use its measured size.
        coroutineScope.launch {
            mItemReactor.setUp(
                10,
                this,
                mStyle.style,
                sourcePath,
                effectPath
            ) {
                ThreadUtils.runOnMainThread {
                    preview.setImageBitmap(it)
                    layoutWatermark()
                    layoutSourceCard()
                }
            }
        }
        // The card is hidden with GONE, and the icon and label follow the same flag, so the UI and
        // the saved output stay in step.
        mSourceSwitchLayout.setOnClickListener {
            sourceVisible = !sourceVisible
            mSourceCardView.visibility = if (sourceVisible) View.VISIBLE else View.GONE
            mSourceSwitchImageView.setImageResource(
                if (sourceVisible) {
                    R.drawable.icon_global_edit_on
                } else {
                    R.drawable.icon_global_edit_off
                }
            )
            mSourceSwitchTextView.text = if (sourceVisible) "ON" else "OFF"
        }
    }

    /**
     * Scales source to the preview's aspect and draws watermark in its bottom corner, 12dp in from
     * the edges. Either input null or recycled returns source unchanged. Example: preview
     * 1080x1440 (ratio 0.75) and source 1000x2000 (0.5): targetRatio is larger, so height = 1440
     * and width = 1440 / 2000 * 1000 = 720, giving a 720x1440 output. Both inputs are recycled on
     * success, so callers must not reuse them.
     */
    private fun composeWatermark(source: Bitmap?, watermark: Bitmap?): Bitmap? {
        if (source == null || source.isRecycled || watermark == null || watermark.isRecycled) {
            return source
        }
        val targetWidth: Float
        val targetHeight: Float

        val targetRatio: Float = preview.width.toFloat() / preview.height
        val sourceRatio = source.width.toFloat() / source.height

        if (targetRatio > sourceRatio) {
            targetHeight = preview.height.toFloat()
            targetWidth = targetHeight / source.height * source.width
        } else {
            targetWidth = preview.width.toFloat()
            targetHeight = targetWidth / source.width * source.height
        }

        val bitmap = Bitmap.createBitmap(targetWidth.toInt(), targetHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        canvas.drawBitmap(source, null, RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), paint)

        val margin = AppContextProvider.getAppContext().getResources().getDimensionPixelOffset(R.dimen.dp_12)
        // The watermark keeps its own pixel size; in RTL it sits at the bottom right, otherwise at
        // the bottom left.
        val view = if (DeviceUtils.isRtl()) {
            RectF(
                bitmap.width - watermark.width.toFloat() - margin,
                bitmap.height - watermark.height.toFloat() - margin,
                bitmap.width - margin.toFloat(),
                bitmap.height - margin.toFloat()
            )
        } else {
            RectF(
                margin.toFloat(),
                bitmap.height - watermark.height.toFloat() - margin,
                watermark.width + margin.toFloat(),
                bitmap.height - margin.toFloat()
            )
        }
        canvas.drawBitmap(watermark, null, view, paint)
        watermark.recycle()
        source.recycle()
        return bitmap;
    }

    /**
     * Snapshots the source card through the view drawing cache, copies it, and turns the cache off
     * again before masking the copy.
     */
    private fun captureSourceBitmap(): Bitmap? {
        if (!sourceVisible) return null
        mSourceCardView.isDrawingCacheEnabled = true
        mSourceCardView.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH;
        var drawingCache = mSourceCardView.drawingCache
        var bitmap: Bitmap? = null
        if (drawingCache != null) {
            if (!drawingCache.isRecycled) {
                // A copy is taken because destroyDrawingCache below releases the cache bitmap.
                bitmap = Bitmap.createBitmap(drawingCache)
            }
        } else {
            return null
        }
        mSourceCardView.destroyDrawingCache()
        mSourceCardView.isDrawingCacheEnabled = false

        if (bitmap != null) {
            // The variable is reused as the masked output bitmap, the same size as the copy.
            drawingCache = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(drawingCache)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = Color.BLACK;
            val rect = Rect(0, 0, bitmap.width, bitmap.height);
            // Paints an opaque rounded rectangle with a 52dp corner radius; it acts as the alpha
            // mask for the next draw.
            canvas.drawRoundRect(
                RectF(rect),
                resources.getDimensionPixelOffset(R.dimen.dp_52).toFloat(),
                resources.getDimensionPixelOffset(R.dimen.dp_52).toFloat(),
                paint
            );
            // SRC_IN keeps the snapshot's pixels only where the rounded rectangle is opaque, so
            // the corners turn transparent.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            canvas.drawBitmap(bitmap, rect, rect, paint)  // 既是源图像区域，也是目标图像区域
            bitmap.recycle()
            return drawingCache
        }
        return null
    }

    /**
     * Makes only the retry word inside the try_load text clickable. If that word is not found in
     * the string, the method returns before setting any text, and the view keeps its layout text
     * with no link.
     */
    private fun initRetryText() {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!isRetrying) {
                    isRetrying = true
                    loadResource()
                }
            }
        }
        val resString: String = applicationContext.getString(R.string.try_load)
        val clickableString: String = applicationContext.getString(R.string.retry)

        val ss = SpannableStringBuilder(resString)

        val startIndex = resString.indexOf(clickableString, 0, false);
        if (startIndex < 0) return;
        val endIndex = startIndex + clickableString.length;

        ss.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // ClickableSpan gets taps only when the TextView uses LinkMovementMethod.
        retryLoadTv.movementMethod = LinkMovementMethod.getInstance()

        // 去掉可点击文字的下划线
        val noLineSpan = object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        ss.setSpan(
            noLineSpan,
            startIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val foregroundSpan = ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.snap_color_8C42FF))
        ss.setSpan(
            foregroundSpan,
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        retryLoadTv.text = ss
    }

    /**
     * Puts the source card 16dp in from the start edge and 120dp above the bottom of the visible
     * effect image, not of the preview view. The source is decoded at the card ImageView's size.
     */
    private fun layoutSourceCard() {
        mSourceImageView.setImageBitmap(
            BitmapUtils.decodeSampledBitmap(
                sourcePath,
                mSourceImageView.width,
                mSourceImageView.height
            )
        )
        val effectRect = BitmapUtils.getImageRect(effectPath)
        // 布局
        val targetRatio: Float = preview.width.toFloat() / preview.height
        val sourceRatio = effectRect.width().toFloat() / effectRect.height()

        val layoutParams = mSourceSwitchLayout.getLayoutParams()
        val cardViewLayoutParams = mSourceCardView.layoutParams
        // Preview wider than the image: the image is centered with side gaps. Example: preview
        // 1080x1440 and effect 600x1200 give shown width 1440 / 1200 * 600 = 720 and gap (1080 -
        // 720) / 2 = 180, so marginStart is 180 plus 16dp.
        if (targetRatio > sourceRatio) {
            val previewWidth = preview.height.toFloat() / effectRect.height() * effectRect.width()
            (cardViewLayoutParams as FrameLayout.LayoutParams).marginStart =
                ((preview.width - previewWidth) / 2)
                    .toInt() + resources.getDimensionPixelOffset(R.dimen.dp_16)
            cardViewLayoutParams.topMargin =
                preview.height - resources.getDimensionPixelOffset(R.dimen.dp_120)
        } else {
            // Preview taller than the image: the gap is added to the switch's current bottom
            // margin rather than replacing it. Example: preview 1080x1920 and effect 1000x1000
            // give shown height 1080 and gap 420, so the card top is 420 + 1080 - 120dp.
            val previewHeight = preview.width.toFloat() / effectRect.width() * effectRect.height()
            (layoutParams as ConstraintLayout.LayoutParams).bottomMargin += ((preview.height - previewHeight) / 2).toInt()
            (cardViewLayoutParams as FrameLayout.LayoutParams).marginStart =
                resources.getDimensionPixelOffset(R.dimen.dp_16)
            cardViewLayoutParams.topMargin =
                ((preview.height - previewHeight) / 2).toInt() + previewHeight.toInt() -
                        resources.getDimensionPixelOffset(R.dimen.dp_120)
        }
        mSourceCardView.layoutParams = cardViewLayoutParams
        mSourceCardView.visibility = View.VISIBLE
        mSourceSwitchLayout.layoutParams = layoutParams
    }

    /**
     * Moves the watermark view to the edge of the image as it is actually shown in the preview.
     * Pillarboxed images shift it by the side gap, and letterboxed ones by the top gap, using the
     * same math as layoutSourceCard. Only one margin changes per call.
     */
    private fun layoutWatermark() {
        val effectRect = BitmapUtils.getImageRect(effectPath)

        val targetRatio = preview.width.toFloat() / preview.height;
        val sourceRatio = effectRect.width().toFloat() / effectRect.height();

        val layoutParams = mWatermarkView.layoutParams
        if (targetRatio > sourceRatio) {
            val previewWidth = preview.height.toFloat() / effectRect.height() * effectRect.width()
            (layoutParams as FrameLayout.LayoutParams).marginStart =
                ((preview.width - previewWidth) / 2).toInt()
        } else {
            val previewHeight = preview.width.toFloat() / effectRect.width() * effectRect.height()
            (layoutParams as FrameLayout.LayoutParams).topMargin =
                ((preview.height - previewHeight) / 2).toInt()
        }
        mWatermarkView.layoutParams = layoutParams
        mWatermarkView.refresh()
    }

    /**
     * One Timer serves every load attempt; its tasks run on the timer's own thread, and onDestroy
     * cancels it.
     */
    private val timer: Timer = Timer();
    /**
     * A non-empty string cached under config_global_cartoon_list is used directly. Otherwise a
     * 15000 ms timeout is armed and the network load starts, and the callback cancels the timeout.
     * If the timeout has already fired, cancel has no effect and a later callback still calls
     * loadResourceSuccess.
     */
    private fun loadResource() {
        coroutineScope.launch {
            progress()
            val cache = MMKVHelper.decodeValue("config_global_cartoon_list", "");
            // A cached value that is not a String becomes null here and takes the network path.
            val styles: String? = cache as? String
            LogUtil.log(TAG, "globalcartoon styles $styles")
            if (styles == null || TextUtils.isEmpty(styles)) {
                val task = object : TimerTask() {
                    override fun run() {
                        // The timer thread can outlive the screen, so the task checks the activity
                        // state before touching anything.
                        if (isFinishing || isDestroyed) return
                        retryFailed()
                    }
                }
                timer.schedule(task, 15000)
                StylesLoader.loadGlobalCartoonStylesWithCallback(applicationContext) {
                    task.cancel()
                    if (TextUtils.isEmpty(it)) {
                        retryFailed()
                        return@loadGlobalCartoonStylesWithCallback
                    }
                    loadResourceSuccess(it)
                }
            } else {
                loadResourceSuccess(styles)
            }
        }
    }

    /**
     * Shows the list, parses the JSON on Dispatchers.IO, and applies the intent's state to every
     * item whose style equals mStyle's. The loop does not break, so each match is selected and
     * configured in turn.
     */
    private fun loadResourceSuccess(server: String) {
        coroutineScope.launch {
            retrySuccess()
            // 解析数据为 CloudBean 对象，并返回
            val job = async(Dispatchers.IO) {
                parseStyleList(server)
            }
            // 拿到异步的数据
            val parseList = job.await()
            // 刷新列表
            materialAdapter.setItems(parseList)
            parseList.forEachIndexed { index, item ->
                if (item.style == mStyle.style) {
                    // 默认选择传递进来的对象
                    materialAdapter.selectItem(index)
                    // VIP-locked items count as unlocked with no refresh; ad-locked ones count as
                    // unlocked but marked for refresh. The isUnLock check below runs last, so it
                    // overrides both.
                    if (item.isVipLock()) {
                        item.isUnlock = true
                        item.isNeedRefresh = false
                    } else if (item.isAdLock()) {
                        item.isUnlock = true
                        item.isNeedRefresh = true
                    }
                    effectPath?.run {
                        item.effectPath = this
                    }
                    if (!isUnLock) {
                        item.isUnlock = false
                    }
                    // 展示编辑页
                    OneEventLogger.logEvent(
                        this@GlobalCartoonEditActivity,
                        "CartoonEdit_editpage_show",
                        "template_id",
                        item.resShowName + "_" + item.groupId + "_" + item.id
                    )
                    titleBar.cloudBean = item
                    OneEventLogger.logEventValue(
                        applicationContext,
                        "global_template_edit_show",
                        item.id.toString()
                    )
                    OneEventLogger.logEventValue(
                        applicationContext,
                        "global_template_material_chose", item.id.toString()
                    )
                    updateBlurView(item)
                    titleBar.refresh()
                }
            }
        }
    }

    /**
     * Returns an empty list for a null response or any code other than 200. Groups with no preview
     * URL or no styleName are skipped. Beans equal, by CloudBean's equals, to one already added
     * are dropped.
     */
    private fun parseStyleList(json: String): List<CloudBean> {
        val gson = Gson()
        val response = gson.fromJson(json, TemplateListResponse::class.java)
        if (response == null || response.code != 200) return listOf()
        val list = mutableListOf<CloudBean>()
        response.data?.groupList?.forEach {
            if (it.v1PreviewUrl.isNullOrEmpty()) return@forEach
            if (it.extraObject?.styleName.isNullOrEmpty()) return@forEach
            // The style key is styleName only for whole-cartoon groups; any other group uses
            // effectsType, with null becoming "".
            val styleName = if (ActionType.WHOLE_CARTOON.type == it.extraObject?.styleName) {
                it.extraObject?.styleName
            } else {
                it.extraObject?.effectsType
            } ?: ""
            val bean = TemplateEditUtils.buildCloudBean(it, styleName, false, true)
            if (!list.contains(bean)) {
                list.add(bean)
            }
        }
        return list
    }

    /**
     * progress, retryFailed and retrySuccess set the three load states. Their view changes are
     * launched on the main scope, so the timer thread or a loader callback can call them.
     */
    private fun progress() {
        coroutineScope.launch {
            retryProgress.visibility = View.VISIBLE
            retryLoadTv.visibility = View.GONE
            materialRv.visibility = View.GONE
        }
    }

    private fun retryFailed() {
        // Cleared right away, not in the coroutine, so the retry link works as soon as the failed
        // state is requested.
        isRetrying = false;
        coroutineScope.launch {
            retryProgress.visibility = View.GONE
            retryLoadTv.visibility = View.VISIBLE
            materialRv.visibility = View.GONE
        }
    }

    private fun retrySuccess() {
        isRetrying = false;
        coroutineScope.launch {
            retryProgress.visibility = View.GONE
            retryLoadTv.visibility = View.GONE
            materialRv.visibility = View.VISIBLE
        }
    }

    /**
     * The overlay is always removed first, then added back only for a non-VIP user whose blur view
     * reports locked and no ad ready. It is sized to flContainer once the preview has been
     * measured, otherwise to MATCH_PARENT. getBlurView() must be non-null when this test runs.
     */
    private fun updateBlurView(bean: CloudBean?) {
        getBlurView()?.setCloudBean(bean)
        // 锁屏遮罩
        mEditBlurContainer.removeView(getBlurView())
        if (!AppConfig.getInstance().isVip() && !getBlurView()!!.isAdReady() && getBlurView()!!.isLocked()) {
            val params: FrameLayout.LayoutParams
            if (preview.width != 0 && preview.height != 0) {
                params = FrameLayout.LayoutParams(
                    flContainer.width,
                    flContainer.height
                )
            } else {
                params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
            params.gravity = Gravity.CENTER
            getBlurView()?.bringToFront()
            mEditBlurContainer.addView(getBlurView(), params)
            getBlurView()?.showWithMask(true)
        }
    }

    /**
     * Saves only when the adapter's selected position is inside its list and the selected bean has
     * an effectPath; otherwise nothing is saved.
     */
    private fun saveImage() {
        OneEventLogger.logEventValue(
            applicationContext, "global_template_save_click",
            materialAdapter.getSelectedBean()?.id.toString()
        )
        val localSavePaths = materialAdapter
        if (localSavePaths.items.isNotEmpty() && localSavePaths.getSelectedPosition() >= 0 && localSavePaths.getSelectedPosition() < localSavePaths.items.size) {
            val cloudBean = localSavePaths.items[localSavePaths.getSelectedPosition()]
            // This local shadows the field; the selected bean's path is used, not the intent's.
            val effectPath = cloudBean.effectPath ?: return
            OneEventLogger.logEvent(
                this,
                "CartoonEdit_save_click", "template_id",
                cloudBean.resShowName+"_" + cloudBean.groupId + "_" + cloudBean.id
            )

            // The lambda loads the effect bitmap and composes it with the source card snapshot,
            // which is null when the card is hidden.
            setSaveProvider {
                composeWatermark(BitmapLoader.loadBitmap(this, effectPath), captureSourceBitmap())
            }
        }
    }

    /**
     * A null bean gives the string "null".
     */
    override fun getEventSource(bean: CloudBean?): String = bean?.id.toString()

    /**
     * For non-VIP users, beans that are neither unlocked nor VIP-locked log a save event,
     * ad-locked ones under the rewarded name and the others under the interstitial name. The title
     * bar's save listener is then replaced so that its next step shares the exported file.
     */
    override fun onExportSuccess(exportOutPath: String) {
        super.onExportSuccess(exportOutPath)
        if (!AppConfig.getInstance().isVip()) {
            titleBar.cloudBean?.let {
                if (!it.isUnlock && !it.isVipLock()) {
                    if (it.isAdLock()) {
                        OneEventLogger.logEventValue(
                            applicationContext,
                            "global_template_save_rv_click", it.id.toString()
                        )
                    } else {
                        OneEventLogger.logEventValue(
                            applicationContext,
                            "global_template_save_inter_click", it.id.toString()
                        )
                    }
                }
            }
        }
        titleBar.setSaveListener(object : TemplateEditorTitleBar.SaveListener {
            override fun onNext() {
                if (isFinishing || isDestroyed) return
                if (materialAdapter.items.isNotEmpty() && materialAdapter.getSelectedPosition() >= 0 && materialAdapter.getSelectedPosition() < materialAdapter.items.size) {
                    val cloudBean = materialAdapter.items[materialAdapter.getSelectedPosition()]
                    OneEventLogger.logEvent(
                        this@GlobalCartoonEditActivity,
                        "CartoonEdit_savepage_show",
                        "template_id",
                        cloudBean.resShowName+"_" + cloudBean.groupId + "_" + cloudBean.id
                    )
                }
                shareFile(exportOutPath)
            }

            // adType 1 logs an interstitial show and 2 a rewarded show; other values log nothing.
            override fun onAdShown(adType: Int) {
                if (adType == 1) {
                    OneEventLogger.logEventValue(
                        applicationContext, "ad_global_template_save_inter_show",
                        titleBar.cloudBean.id.toString()
                    )
                } else if (adType == 2) {
                    OneEventLogger.logEventValue(
                        applicationContext, "ad_global_template_save_rv_show",
                        titleBar.cloudBean.id.toString()
                    )
                }
            }
        })
    }

    /**
     * The overlay comes off as soon as the base class reports the blur done.
     */
    override fun onBlurCompleted() {
        super.onBlurCompleted()
        // 移除遮罩
        mEditBlurContainer.removeView(getBlurView())
    }

    /**
     * Runs the base logic first, then shows the bean's effect image when it has one, selects and
     * scrolls the list, and updates the title bar and overlay. The scroll and its event are
     * skipped if the list view has not been bound yet.
     */
    override fun onBeanSelected(position: Int, cloudBean: CloudBean?) {
        super.onBeanSelected(position, cloudBean)
        if (cloudBean == null) return
        cloudBean.effectPath?.let {
            preview.setImageBitmap(BitmapLoader.loadBitmap(this, it))
        }
        OneEventLogger.logEventValue(
            applicationContext,
            "global_template_material_chose", cloudBean.id.toString()
        )
        materialAdapter.selectItem(position)
        if (this::materialRv.isInitialized) {
            val layoutManager = materialRv.layoutManager
            // A fresh RecyclerView.State is passed because the layout manager's smooth scroll
            // requires one.
            layoutManager?.smoothScrollToPosition(materialRv, RecyclerView.State(), position)
            OneEventLogger.logEvent(
                this,
                "CartoonEdit_material_choose",
                "template_id",
                cloudBean.resShowName + "_" + cloudBean.groupId + "_" + cloudBean.id
            )
        }
        titleBar.cloudBean = cloudBean
        titleBar.refresh()
        updateBlurView(cloudBean)

    }

    /**
     * mStyle is asserted non-null, so a missing "style" extra throws here. A null source path
     * finishes before initView, leaving every view unbound. loadResource comes after initView
     * because it changes view visibility.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.globalcartoon_activity_edit)
        intent.getStringExtra("key_id")
        mStyle = intent.getParcelableExtra("style")!!
        effectPath = intent.getStringExtra("effect")
        sourcePath = intent.getStringExtra("source")
        if (sourcePath == null) {
            finish()
            return
        }
        initView()

        loadResource()
    }

    /**
     * Cancelling the scope stops pending launches from touching views; mItemReactor is lazy, so
     * destroy() creates it first if it was never used. Timer.cancel also drops a pending timeout
     * task.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(TAG, "Editing process destroy")
        coroutineScope.cancel()
        if (this::preview.isInitialized) {
            preview.setImageBitmap(null)
        }
        mItemReactor.destroy()
        timer.cancel()
    }

    /**
     * Rebinds every item and refreshes the title bar each time the activity returns to the
     * foreground.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        materialAdapter.notifyDataSetChanged()
        titleBar.refresh()
    }

    /**
     * Adapter clicks stay disabled while a cloud job runs. The handler builds a style request with
     * the same 10, and any bitmap the request carries is replaced by a scaleBitmapToSource result.
     * A null request is returned as is.
     */
    private val mItemReactor: CloudItemReactor by lazy {
        CloudItemReactor(
            this,
            object : CloudItemCallback {
                override fun onCloudStart() {
                    materialAdapter.clickDisabled = true
                }

                override fun onCloudFinish() {
                    materialAdapter.clickDisabled = false
                }
            }).setCloudHandler { bitmap, bean ->
            val request = StyleRequestBuilder.buildStyleRequest(
                bean,
                this,
                10,
                bitmap
            )
            request?.bitmap?.run {
                request.bitmap =
                    TemplateEditUtils.scaleBitmapToSource(bitmap, this)
            }
            request
        }
    }

    companion object {
        private const val TAG = "GlobalCartoonEditActivity"
    }
}
