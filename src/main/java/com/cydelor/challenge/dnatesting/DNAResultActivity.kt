/*
 * Shows a fortune-test result screen. It reads a FortuneResult and an optional avatar path from
 * the launching intent, fills the score texts, a chart and a random tip chosen by score band, and
 * loops a raw video in the background. For users who aren't underage it fetches hot users and
 * binds at most three of them into the recommendation slots. The share button draws a poster from
 * fixed drawables plus a snapshot of the screenshot container, saves it as a JPEG and passes that
 * path to ScShareActivity. onStop stops the video and onStart reloads it, and page events are
 * tracked through one reused parameter map.
 */
package com.cydelor.challenge.dnatesting

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.ChallengeNavigator
import com.cydelor.challenge.R
import com.cydelor.challenge.base.ActivityNavigator
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.bean.FortuneResult
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.playland.ActivityRepository
import com.cydelor.challenge.user.HotUserModel
import com.cydelor.challenge.user.UserBaseInfo
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.ImageFileHelper
import com.cydelor.challenge.util.PackageInfo
import com.cydelor.challenge.util.ScreenShotUtils
import com.cydelor.challenge.widget.ObservableScrollView
import com.cydelor.challenge.widget.TableView
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.LogUtils
import com.cydelor.common.utils.bitmap.BitmapServerUtil
import com.cydelor.sweetchat.ScShareActivity
import io.supercharge.shimmerlayout.ShimmerLayout
import kotlin.random.Random

/**
 * 脸测结果详情界面
 */
class DNAResultActivity : BaseActivity<BaseActivityInfo>() {

    /*
    脸测结果界面
     */
    private var mUserInfo: UserBaseInfo? = null
    /**
     * Set in setLayout from the intent extra. checkArguments needs it and mUserInfo to be
     * non-null, and initData and loadResultContent unwrap it with !!.
     */
    private var mFortuneResult: FortuneResult? = null

    private lateinit var mVideoView: VideoView
    private lateinit var mLlContainer: View

    private lateinit var mTitleBar: View
    private lateinit var mTitleBarLeft: ImageView
    private lateinit var mTitleBarRight: ImageView
    private lateinit var mAvatarView: ImageView
    private lateinit var mGenderView: ImageView
    private lateinit var mAgeView: TextView
    private lateinit var mNameView: TextView
    private lateinit var mTableView: TableView
    private lateinit var mTvScoreToday: TextView
    private lateinit var mTvScoreLove: TextView
    private lateinit var mTvScoreWealth: TextView
    private lateinit var mTvTipResult: TextView
    private lateinit var mTvSwipeTips: TextView
    private lateinit var mTvGotIt: TextView

    /**
     * Tip string arrays ordered by score band. getFortuneTip picks index 0 for 85..100, 1 for
     * 65..84 and 2 otherwise.
     */
    private val resultTextArrays = intArrayOf(
        R.array.sc_dna_result_perfect,
        R.array.sc_dna_result_good,
        R.array.sc_dna_result_normal
    )
    /**
     * Avatar path from the intent. A null or empty value makes initData fall back to the current
     * user's firstImage.
     */
    private var filePath: String? = ""

    /*
     推荐区域
     */
    private lateinit var mRlSwipeRecommend: View

    private lateinit var mRecommendShimmer1st: ShimmerLayout
    private lateinit var mRecommendShimmer2nd: ShimmerLayout
    private lateinit var mRecommendShimmer3rd: ShimmerLayout

    private lateinit var mRecommendUser1stView: ImageView
    private lateinit var mRecommendUser2ndView: ImageView
    private lateinit var mRecommendUser3rdView: ImageView

    private lateinit var mRecommendUser1stName: TextView
    private lateinit var mRecommendUser2ndName: TextView
    private lateinit var mRecommendUser3rdName: TextView

    /**
     * Supplies the hot users that loadResultContent binds into the three recommendation slots.
     */
    private val mRecommendHelper = ActivityRepository()

    /**
     * One map shared by every tracking call. Each caller clears it before filling it, so a "click"
     * key from an earlier event does not end up in the show event sent from onResume.
     */
    private val mShareParams: HashMap<String, String> = HashMap()

    /**
     * A single shared listener that turns on looping once the player is prepared, so the
     * background video repeats without restarting the view.
     */
    private object LoopOnPreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(player: MediaPlayer) {
            player.isLooping = true
        }
    }

    /**
     * 创建拼图分享海报
     */
    private fun setupWindow(): String {
        // All poster coordinates below are in units of the background width divided by 360. With a
        // 1080 px wide background, unitPx is 3, so the logo lands at (48, 72) px.
        val background = ContextCompat.getDrawable(this, R.drawable.sc_background_share_dna_test) as BitmapDrawable
        val bitmap = background.bitmap
        val result = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(result)
        canvas.drawBitmap(bitmap, 0f, 0f, null)

        //尺寸和图片大小适配
        val unitPx = (bitmap.width / 360F)
        //Logo
        val logo = (ContextCompat.getDrawable(this, R.drawable.sc_sweet_snap_lite_logo_text) as BitmapDrawable).bitmap
        // The logo is drawn at its natural size, not scaled like the other layers.
        canvas.drawBitmap(logo, 16 * unitPx, 24 * unitPx, null)
        //标题
        val logoTitle = (ContextCompat.getDrawable(this, R.drawable.sc_title_share_dna_test) as BitmapDrawable).bitmap
        val titleWidth = logoTitle.width
        val titleHeight = logoTitle.height
        var matrix = Matrix()
        // Scales the title to 268 x 72 units whatever its source size. At unitPx 3 that is 804 x
        // 216 px, drawn at (138, 228).
        val scaleW1 = 268 * unitPx / titleWidth
        val scaleH1 = 72 * unitPx / titleHeight
        matrix.postScale(scaleW1, scaleH1)
        var newBmp = Bitmap.createBitmap(logoTitle, 0, 0, titleWidth, titleHeight, matrix, true)
        canvas.drawBitmap(newBmp, 46 * unitPx, 76 * unitPx, null)

        //截屏
        val bmpScreen = ScreenShotUtils.viewConversionBitmap(findViewById<FrameLayout>(R.id.fl_dna_screenshot_container))
        val bmScreenWidth = bmpScreen.width
        val bmScreenHeight = bmpScreen.height
        matrix = Matrix()
        // The screenshot is stretched to 320 x 580 units at (16, 156), which is 960 x 1740 px at
        // (48, 468) for a 1080 px background. Width and height scale independently, so the aspect
        // ratio can change.
        val scaleW2 = 320 * unitPx / bmScreenWidth
        val scaleH2 = 580 * unitPx / bmScreenHeight
        matrix.postScale(scaleW2, scaleH2)
        newBmp = Bitmap.createBitmap(bmpScreen, 0, 0, bmScreenWidth, bmScreenHeight, matrix, true)
        canvas.drawBitmap(newBmp, 16 * unitPx, 156 * unitPx, null)
        //图标
        val code = (ContextCompat.getDrawable(this, R.drawable.sc_icon_share_dna_test) as BitmapDrawable).bitmap
        val codeWidth = code.width
        val codeHeight = code.height
        matrix = Matrix()
        // The icon is drawn at 200 x 56 units from (80, 759), so its bottom edge sits at 815
        // units. The background must be at least 815 * unitPx tall for the icon to be fully
        // visible.
        val scaleW3 = 200 * unitPx / codeWidth
        val scaleH3 = 56 * unitPx / codeHeight
        matrix.postScale(scaleW3, scaleH3)
        newBmp = Bitmap.createBitmap(code, 0, 0, codeWidth, codeHeight, matrix, true)
        canvas.drawBitmap(newBmp, 80 * unitPx, 759 * unitPx, null)
        canvas.save()
        // The path that saveJpeg returns becomes the share image URI. The whole composition runs
        // synchronously inside the share click.
        return ImageFileHelper.saveJpeg(result)
    }

    /**
     * Glide options that center-crop and then round corners by 8 dp. Both the avatar and its
     * thumbnail use them, so the two look the same.
     */
    private fun resetScreenOrientation(): RequestOptions {
        return RequestOptions.bitmapTransform(MultiTransformation(
            CenterCrop(),
            RoundedCorners(DisplayUtils.dpToPx(this, 8.0f))
        ))
    }

    /**
     * Placeholder request used as the avatar's thumbnail. It shows the default image with the same
     * crop and corners until the real avatar loads.
     */
    private fun isWindowTranslucent(): RequestBuilder<Drawable> {
        return Glide.with(this)
            .load(R.drawable.sc_image_default_place_hold_432)
            .apply(resetScreenOrientation())
    }

    /**
     * The same default head image is used while loading and when loading fails, so a slot never
     * stays empty.
     */
    private fun createUserHeadOptions(): RequestOptions {
        return RequestOptions()
            .placeholder(R.drawable.icon_default_user_head_image)
            .error(R.drawable.icon_default_user_head_image)
    }

    private fun setupClickListeners() {
        mTitleBarLeft.setOnClickListener { onBackPressed() }

        // 分享
        mTitleBarRight.setOnClickListener {
            // The share click sends two tracking events before composing and sharing the poster.
            mShareParams.clear()
            mShareParams["click"] = "share"
            mShareParams["type"] = "dna_test"
            ChallengeLauncher.trackEventWithMap("activity_end_page_click", mShareParams)
            // 统计
            ChallengeLauncher.trackEventWithParams("chat_share_click", "from", "dna_test")
            // 分享信息
            shareResult()
        }

        // 点击got it
        mTvGotIt.setOnClickListener {
            mShareParams.clear()
            mShareParams["click"] = "quit"
            mShareParams["type"] = "dna_test"
            ChallengeLauncher.trackEventWithMap("activity_end_page_click", mShareParams)
            // Returns RESULT_OK to the caller, which the back button does not do.
            setResult(Activity.RESULT_OK)
            finish()
        }

        // 视频准备完成
        mVideoView.setOnPreparedListener(LoopOnPreparedListener)

        // 推荐头像
        mRlSwipeRecommend.setOnClickListener { ChallengeNavigator.openHomePageDefault(this@DNAResultActivity) }
    }

    /**
     * mSource holds the chart values built in loadResultContent. mValues gets each of them minus
     * 20 appended by calculateValues.
     */
    private var mSource = FloatArray(0)
    private var mValues = FloatArray(0)

    private fun calculateValues() {
        // Appends rather than replaces, so every call adds another mSource.size entries. For
        // example, a source of [80, 60] adds [60, 40].
        for (i in mSource.indices) {
            val subFloat = (mSource[i] - 20)
            mValues += subFloat
        }
    }

    private fun loadResultContent() {
        // Same raw video URI as onStart. The view starts it here, and LoopOnPreparedListener makes
        // it loop.
        val uri = Uri.parse("android.resource://$packageName/raw/sc_dna_testing_bg")
        mVideoView.setVideoURI(uri)
        mVideoView.start()

        // 设置tableView的数据
        val total = mFortuneResult!!.mTotal!!

        // Appends each total score as a float. mSource is not reset here, so it only matches
        // mTotal when this runs once, as initViews does.
        total.forEach { value ->
            mSource += value.toFloat()
        }

        // X-axis labels for the most recent seven days, passed to the chart with empty axis
        // titles.
        val date = ActivityUtils.getRecentDateLabels(7)

        mTableView.setupCoordinatorA(
            "",
            "",
            date
        )

        mTableView.setupChart(
            ContextCompat.getColor(this, R.color.table_view_start_circle_color),
            ContextCompat.getColor(this, R.color.table_view_line_color),
            false,
            true,
            mSource
        )
        // Runs after mSource is filled, because it derives its values from mSource.
        calculateValues()

        // Underage users get no hot-user request. initData also hides their recommendation area.
        if (!UserManager.getInstance().isUnderage) {
            mRecommendHelper.fetchHotUsers(this, object : ActivityRepository.HotUsersCallback {
                override fun onHotUsers(models: List<HotUserModel>?) {
                    // Slot index follows list order. bindRecommendUser fills slots 0 to 2 and
                    // ignores any later index.
                    var index = 0
                    for (model in models!!) {
                        bindRecommendUser(index++, model)
                    }
                }

                // On a fetch failure all three shimmers stop, and the slots keep the default heads
                // set in initViews.
                override fun onError(code: Int, msg: String?) {
                    mRecommendShimmer1st.stopShimmerAnimation()
                    mRecommendShimmer2nd.stopShimmerAnimation()
                    mRecommendShimmer3rd.stopShimmerAnimation()
                }
            })
        }

        // Love must be strictly greater to pick the love tip. A tie such as love 80 and wealth 80
        // shows the wealth tip.
        if (mFortuneResult?.mItem?.mLove!! > mFortuneResult?.mItem?.mWealth!!) {
            mTvSwipeTips.setText(R.string.snap_chat_see_your_future_report_swipe_love)
        } else {
            mTvSwipeTips.setText(R.string.snap_chat_see_your_future_report_swipe_wealth)
        }

        // The first total score selects the tip band, the same value initData shows as today's
        // score.
        val fortuneTip = getFortuneTip(total[0])
        mTvTipResult.text = fortuneTip
    }

    private fun shareResult() {
        val info = ScShareActivity.ActivityBundleInfo()
        info.title =
            DisplayUtils.getStringById(this, R.string.snap_chat_see_your_future_share_free)
        // The %s in the store link template is filled in by PackageInfo.formatWithPackage.
        info.appLink =
            PackageInfo.formatWithPackage("https://play.google.com/store/apps/details?id=%s&referrer=utm_source=ativityshare")
        info.from = "dna_test"
        // 拼图路径
        info.imageUri = setupWindow()
        info.showGetCoins = false

        ActivityNavigator.startActivity(this@DNAResultActivity, ScShareActivity::class.java, info)
    }

    private fun getFortuneTip(totalScore: Int): String {
        // Picks an index from 0 to 3, so every string array in resultTextArrays needs at least
        // four entries.
        var random = Random.nextInt(4)
        var result = ""
        LogUtils.logDebug("DNA-->", "result: getFortuneTips, random = $random")
        // Bands: 90 gives the perfect text, 70 the good text. Anything outside 65..100, such as 40
        // or 101, falls to the normal text.
        if (totalScore in 85..100) {
            result = resources.getStringArray(resultTextArrays[0])[random]
        } else if (totalScore in 65..84) {
            result = resources.getStringArray(resultTextArrays[1])[random]
        } else {
            result = resources.getStringArray(resultTextArrays[2])[random]
        }
        return result
    }

    /**
     * Binds every view with findViewById!!, styles the title bar, then wires the click listeners
     * and loads the content. Listeners are set up before the content load.
     */
    override fun initViews() {
        mTitleBar = findViewById<View>(R.id.layout_title_bar)!!
        mVideoView = findViewById<VideoView>(R.id.vv_dna_bg)!!
        val container = findViewById<ObservableScrollView>(R.id.sc_container)
        mLlContainer = findViewById<View>(R.id.ll_result_container)!!
        mTitleBarLeft = findViewById<ImageView>(R.id.iv_title_bar_left)!!
        mTitleBarRight = findViewById<ImageView>(R.id.iv_title_bar_right)!!
        val mBmpContainer: View = findViewById<View>(R.id.fl_dna_screenshot_container)!!
        mAvatarView = findViewById<ImageView>(R.id.iv_dna_avatar)!!
        mGenderView = findViewById<ImageView>(R.id.tv_dna_user_gender)!!
        mAgeView = findViewById<TextView>(R.id.tv_dna_user_age)!!
        mNameView = findViewById<TextView>(R.id.tv_dna_user_name)!!
        val center = findViewById<TextView>(R.id.tv_title_bar_center)!!
        mTableView = findViewById<TableView>(R.id.table_view)!!
        mTvScoreToday = findViewById<TextView>(R.id.tv_score_today_fortune)!!
        mTvScoreLove = findViewById<TextView>(R.id.tv_score_love_fortune)!!
        mTvScoreWealth = findViewById<TextView>(R.id.tv_score_wealth_fortune)!!
        mTvTipResult = findViewById<TextView>(R.id.tv_fortune_result)!!
        mTvSwipeTips = findViewById<TextView>(R.id.tv_recommend_tips)!!
        mTvGotIt = findViewById<TextView>(R.id.tv_got_it)!!
        val mGotItContainer: View = findViewById<View>(R.id.fl_bottom_btn_container)!!
        mRlSwipeRecommend = findViewById<View>(R.id.rl_swipe_user_recommend)!!
        mRecommendShimmer1st = findViewById<ShimmerLayout>(R.id.shimmer_recommend_user_1st)!!
        mRecommendShimmer2nd = findViewById<ShimmerLayout>(R.id.shimmer_recommend_user_2nd)!!
        mRecommendShimmer3rd = findViewById<ShimmerLayout>(R.id.shimmer_recommend_user_3rd)!!
        mRecommendUser1stView = findViewById<ImageView>(R.id.iv_recommend_user_1st)!!
        mRecommendUser2ndView = findViewById<ImageView>(R.id.iv_recommend_user_2nd)!!
        mRecommendUser3rdView = findViewById<ImageView>(R.id.iv_recommend_user_3rd)!!
        mRecommendUser1stName = findViewById<TextView>(R.id.tv_recommend_user_1st)!!
        mRecommendUser2ndName = findViewById<TextView>(R.id.tv_recommend_user_2nd)!!
        mRecommendUser3rdName = findViewById<TextView>(R.id.tv_recommend_user_3rd)!!
        // mutate() gives this view its own drawable state, so the 96% alpha (255 * 0.96 = 244.8,
        // truncated to 244) does not change other users of the same background resource.
        val containerBg = mLlContainer.background.mutate()
        containerBg.alpha = (255 * 0.96).toInt()

        // 标题根据刘海屏调整
        val titleParams = mTitleBar.layoutParams as ViewGroup.MarginLayoutParams
        // Starts the title bar below the status bar. onCutoutResult may later replace this margin
        // with the cutout height.
        titleParams.topMargin = DisplayUtils.getStatusBarHeightPx(this)
        mTitleBar.layoutParams = titleParams

        mTitleBarLeft.visibility = View.VISIBLE
        mTitleBarRight.visibility = View.VISIBLE
        mTitleBarLeft.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white)
        mTitleBarRight.setImageResource(R.drawable.sc_selector_title_bar_icon_share_white)
        center.text = getString(R.string.snap_chat_see_your_future_report)
        center.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        center.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        center.visibility = View.VISIBLE
        center.setTextColor(ContextCompat.getColor(this, R.color.background_white))
        // Shows the default head in all three recommendation slots until bindRecommendUser loads
        // the real images.
        Glide.with(this).load(R.drawable.icon_default_user_head_image).into(mRecommendUser1stView)
        Glide.with(this).load(R.drawable.icon_default_user_head_image).into(mRecommendUser2ndView)
        Glide.with(this).load(R.drawable.icon_default_user_head_image).into(mRecommendUser3rdView)

        setupClickListeners()
        loadResultContent()
    }

    override fun onBackPressed() {
        // super runs first, so the back event is tracked after the screen has begun closing.
        super.onBackPressed()
        mShareParams.clear()
        mShareParams["click"] = "back"
        mShareParams["type"] = "dna_test"
        ChallengeLauncher.trackEventWithMap("activity_end_page_click", mShareParams)
    }

    override fun onStop() {
        super.onStop()
        val position = mVideoView.currentPosition
        // Playback is stopped and suspended on stop, so onStart finds the view not playing. It
        // then reloads the raw video and starts it from the beginning.
        mVideoView.stopPlayback()
        mVideoView.suspend()
        LogUtils.logDebug("mVideoView", "2 stopPlayback")
    }

    /**
     * Every time the screen becomes visible, a show event is sent with only the type key.
     */
    override fun onResume() {
        super.onResume()
        mShareParams.clear()
        mShareParams["type"] = "dna_test"
        ChallengeLauncher.trackEventWithMap("activity_end_page_show", mShareParams)
    }

    override fun onStart() {
        super.onStart()
        // Reloads the raw video only when it is not already playing. After onStop has suspended
        // playback, it restarts from the beginning.
        if (!mVideoView.isPlaying) {
            val uri = Uri.parse("android.resource://$packageName/raw/sc_dna_testing_bg")
            mVideoView.setVideoURI(uri)
            mVideoView.start()
            LogUtils.logDebug("mVideoView", "2 start")
        }
    }

    /**
     * Sets the content view and reads the user and intent extras. checkArguments depends on both
     * values being set here.
     */
    override fun setLayout() {
        setContentView(R.layout.sc_activity_dnatesting_result)
        mUserInfo = UserManager.getInstance().currentUser
        mFortuneResult = intent.getSerializableExtra(EXTRA_FORTUNE_RESULT) as FortuneResult?
        filePath = intent.getStringExtra(EXTRA_FORTUNE_IMAGE_PATH)
    }

    override fun initData() {
        val total = mFortuneResult!!.mTotal
        // Shows the first entry of mTotal as today's score. Love and wealth come from mItem and
        // are shown with toString().
        mTvScoreToday.text = total!![0].toString()
        mTvScoreLove.text = mFortuneResult?.mItem?.mLove.toString()
        mTvScoreWealth.text = mFortuneResult?.mItem?.mWealth.toString()
        // TextUtils.isEmpty treats null and "" alike, so either one selects the user's firstImage.
        val avatarPath = if (TextUtils.isEmpty(filePath)) mUserInfo?.firstImage else filePath
        LogUtils.logDebug("DNA-->", "laod Avatar: firstImage = $avatarPath")
        Glide.with(this)
            .load(avatarPath)
            .apply(resetScreenOrientation())
            .thumbnail(isWindowTranslucent())
            .into(mAvatarView)
        // Gender 2 shows the female icon and 1 the male icon. Any other value, including a null
        // user gender, shows the unknown icon.
        when (mUserInfo?.gender) {
            2 -> mGenderView.setImageResource(R.drawable.sc_icon_profile_female)
            1 -> mGenderView.setImageResource(R.drawable.sc_icon_profile_male)
            else -> mGenderView.setImageResource(R.drawable.icon_unkown)
        }
        mAgeView.text = mUserInfo?.age.toString()
        mNameView.text = mUserInfo?.userName
        if (UserManager.getInstance().isUnderage) {
            mRlSwipeRecommend.visibility = View.GONE
        }
    }

    /**
     * Requires both the fortune result from the intent and a current user.
     */
    override fun checkArguments(): Boolean {
        return mFortuneResult != null && mUserInfo != null
    }

    /**
     * When a left cutout rect is reported, its height replaces the status-bar top margin set in
     * initViews. Without a left rect the earlier margin stays.
     */
    override fun onCutoutResult(isCutout: Boolean, left: Rect?, right: Rect?) {
        super.onCutoutResult(isCutout, left, right)
        if (left != null) {
            val layoutParams = mTitleBar.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = left.height()
            mTitleBar.layoutParams = layoutParams
        }
    }

    /**
     * Called from the hot-users callback, which can arrive after the screen is gone. The destroyed
     * check comes first because Glide refuses to start a load for a destroyed activity.
     */
    private fun bindRecommendUser(index: Int, model: HotUserModel?) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return
        }
        when (index) {
            0 -> {
                // Requests the head image with scale C_100_100 and type WEBP. A null model still
                // reaches getImageUrl as a null headImg.
                var headImgUrl = BitmapServerUtil.getImageUrl(model?.headImg, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP)
                Glide.with(this)
                    .load(headImgUrl)
                    .apply(createUserHeadOptions())
                    .listener(object : RequestListener<Drawable?> {
                        // Only a failed load stops this slot's shimmer. Returning false lets Glide
                        // still apply the error drawable from createUserHeadOptions.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                            mRecommendShimmer1st.stopShimmerAnimation()
                            return false
                        }

                        // Returning false lets Glide set the loaded drawable on the view as usual.
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                    })
                    .into(mRecommendUser1stView)
                // An empty or missing name keeps the slot's existing label.
                if (!TextUtils.isEmpty(model?.userName)) {
                    mRecommendUser1stName.text = model?.userName
                }
            }
            1 -> {
                // Same flow as slot 0, using the second shimmer, image and name views.
                var headImgUrl = BitmapServerUtil.getImageUrl(model?.headImg, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP)
                Glide.with(this)
                    .load(headImgUrl)
                    .apply(createUserHeadOptions())
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                            mRecommendShimmer2nd.stopShimmerAnimation()
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                    })
                    .into(mRecommendUser2ndView)
                if (!TextUtils.isEmpty(model?.userName)) {
                    mRecommendUser2ndName.text = model?.userName
                }
            }
            2 -> {
                // Same flow as slot 0, using the third shimmer, image and name views.
                var headImgUrl = BitmapServerUtil.getImageUrl(model?.headImg, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP)
                Glide.with(this)
                    .load(headImgUrl)
                    .apply(createUserHeadOptions())
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                            mRecommendShimmer3rd.stopShimmerAnimation()
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                    })
                    .into(mRecommendUser3rdView)
                if (!TextUtils.isEmpty(model?.userName)) {
                    mRecommendUser3rdName.text = model?.userName
                }
            }
        }
    }

    /**
     * Intent extra keys read in setLayout. The launching code must use the same keys.
     */
    companion object {
        private const val EXTRA_FORTUNE_RESULT = "fortune_result"
        private const val EXTRA_FORTUNE_IMAGE_PATH = "imagePath"
    }
}
