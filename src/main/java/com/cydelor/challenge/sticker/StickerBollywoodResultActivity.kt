/*
 * Shows the result screen of the Bollywood sticker challenge: the finished sticker image,
 * title-bar back and share buttons, "try again" and "later" buttons, and, for users who are not
 * underage, a strip of three recommended users. setLayout reads the current user and the image
 * path from the launching intent, initViews binds the views and starts loading recommended users,
 * and initData fills in icons, placeholder avatars and the sticker image. Every click and each
 * resume sends analytics events through one shared eventParams map, which is cleared before each
 * event is built. Sharing composites a fixed-layout poster bitmap, saves it as a JPEG and hands
 * its path to the share screen.
 */
package com.cydelor.challenge.sticker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.ChallengeNavigator
import com.cydelor.challenge.R
import com.cydelor.challenge.base.ActivityNavigator
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.playland.ActivityRepository
import com.cydelor.challenge.user.HotUserModel
import com.cydelor.challenge.user.UserBaseInfo
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.ImageFileHelper
import com.cydelor.challenge.util.PackageInfo
import com.cydelor.challenge.util.ScreenShotUtils
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.bitmap.BitmapServerUtil
import com.cydelor.sweetchat.ScShareActivity

import io.supercharge.shimmerlayout.ShimmerLayout

/**
 * Hosted by BaseActivity, which drives setLayout, initViews and initData and calls onCutoutResult.
 */
class StickerBollywoodResultActivity : BaseActivity<BaseActivityInfo>() {
    companion object{
        /**
         * Launches for a result, so the caller receives the play_again extra set by the "got it"
         * and "later" buttons in its onActivityResult with the same requestCode.
         */
        fun start(context: Activity, imagePath: String, requestCode : Int) {
            val intent = Intent(context, StickerBollywoodResultActivity::class.java)
            // The key "imagePath" must match the one read in setLayout.
            intent.putExtra("imagePath", imagePath)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Read once in setLayout; only firstImage is used, as a fallback when no image path was passed
     * in.
     */
    private var userInfo: UserBaseInfo? = null
    /**
     * Null or empty when the intent had no "imagePath" extra; initData then falls back to the
     * user's first image.
     */
    private var imagePath: String? = null

    private lateinit var layoutTitleBar: View
    private lateinit var ivBack: ImageView
    private lateinit var ivShare: ImageView
    private lateinit var ivUserAvatar: ImageView
    private lateinit var tvGotIt: TextView
    private lateinit var tvLater: TextView
    private lateinit var layoutRecommend: View
    private lateinit var tvRecommendTips: TextView
    private lateinit var shimmerRecommendUser1st: ShimmerLayout
    private lateinit var shimmerRecommendUser2nd: ShimmerLayout
    private lateinit var shimmerRecommendUser3rd: ShimmerLayout
    private lateinit var ivRecommendAvatar1st: ImageView
    private lateinit var ivRecommendAvatar2nd: ImageView
    private lateinit var ivRecommendAvatar3rd: ImageView
    private lateinit var tvRecommendUser1st: TextView
    private lateinit var tvRecommendUser2nd: TextView
    private lateinit var tvRecommendUser3rd: TextView

    /**
     * Supplies the hot-user list whose first three entries fill the recommendation strip.
     */
    private val recommendLoader = ActivityRepository()

    /**
     * setContentView must run here, before initViews, because every findViewById there looks in
     * this layout.
     */
    override fun setLayout() {
        setContentView(R.layout.sc_activity_sticker_bollywood_result)
        userInfo = UserManager.getInstance().getCurrentUser()
        imagePath = intent.getStringExtra("imagePath")
    }

    override fun initViews() {
        val ivStickerBg = findViewById<ImageView>(R.id.iv_sticker_bg)
        // Each view except the sticker background is asserted non-null, so a layout without one of
        // these ids fails here at startup instead of on first use.
        layoutTitleBar = findViewById<View>(R.id.layout_title_bar)!!
        ivBack = findViewById<ImageView>(R.id.iv_title_bar_left)!!
        ivShare = findViewById<ImageView>(R.id.iv_title_bar_right)!!
        ivUserAvatar = findViewById<ImageView>(R.id.iv_sticker_guide)!!
        tvGotIt = findViewById<TextView>(R.id.tv_continue)!!
        tvLater = findViewById<TextView>(R.id.tv_cancel)!!
        layoutRecommend = findViewById<View>(R.id.rl_swipe_user_recommend)!!
        tvRecommendTips = findViewById<TextView>(R.id.tv_recommend_tips)!!
        shimmerRecommendUser1st = findViewById<ShimmerLayout>(R.id.shimmer_recommend_user_1st)!!
        shimmerRecommendUser2nd = findViewById<ShimmerLayout>(R.id.shimmer_recommend_user_2nd)!!
        shimmerRecommendUser3rd = findViewById<ShimmerLayout>(R.id.shimmer_recommend_user_3rd)!!
        ivRecommendAvatar1st = findViewById<ImageView>(R.id.iv_recommend_user_1st)!!
        ivRecommendAvatar2nd = findViewById<ImageView>(R.id.iv_recommend_user_2nd)!!
        ivRecommendAvatar3rd = findViewById<ImageView>(R.id.iv_recommend_user_3rd)!!
        tvRecommendUser1st = findViewById<TextView>(R.id.tv_recommend_user_1st)!!
        tvRecommendUser2nd = findViewById<TextView>(R.id.tv_recommend_user_2nd)!!
        tvRecommendUser3rd = findViewById<TextView>(R.id.tv_recommend_user_3rd)!!

        // Pushes the title bar below the status bar; onCutoutResult may later replace this margin
        // with the height of a display cutout.
        val layoutParams = layoutTitleBar.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = DisplayUtils.getStatusBarHeight(this)
        layoutTitleBar.layoutParams = layoutParams

        // Listeners are bound before the network request starts; the recommendation callback only
        // touches views that are already assigned above.
        bindClickListeners()
        loadRecommendUsers()
    }

    override fun initData() {
        ivBack.visibility = View.VISIBLE
        ivBack.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white)
        ivShare.visibility = View.VISIBLE
        ivShare.setImageResource(R.drawable.sc_selector_title_bar_icon_share_white)

        // The same underage check also gates the request in loadRecommendUsers, so hidden
        // recommendations are never fetched.
        if (UserManager.getInstance().isUnderage()){
            //用户不满18岁, 不显示推荐用户
            meetTheAge = false
            layoutRecommend.visibility = View.GONE
        }else{
            //显示推荐用户
            meetTheAge = true
            layoutRecommend.visibility = View.VISIBLE
            tvRecommendTips.setTextColor(ContextCompat.getColor(this, R.color.background_white))
            tvRecommendTips.text = getString(R.string.snap_chat_bollywood_result_page_wanna)
            // Default heads fill the three slots until bindRecommendUser swaps in the real
            // avatars; if fewer than three users come back, these stay.
            Glide.with(this)
                .load(R.drawable.icon_default_user_head_image)
                .into(ivRecommendAvatar1st)
            Glide.with(this)
                .load(R.drawable.icon_default_user_head_image)
                .into(ivRecommendAvatar2nd)
            Glide.with(this)
                .load(R.drawable.icon_default_user_head_image)
                .into(ivRecommendAvatar3rd)
        }
        // Order of choice: the passed-in path, then the user's firstImage if non-empty; otherwise
        // the null or empty value goes to Glide unchanged.
        var imgPath = imagePath

        if (imgPath.isNullOrEmpty()) {
            if (userInfo?.firstImage.isNullOrEmpty().not()) {
                imgPath = userInfo?.firstImage
            }
        }
        Glide.with(this)
            .load(imgPath)
            .into(ivUserAvatar)
    }

    /**
     * Sends the show events on every resume, including a return from the share screen, using the
     * meetTheAge value set in initData.
     */
    override fun onResume() {
        super.onResume()
        eventParams.clear()
        eventParams["from"] = "bollywood"
        eventParams["meet_the_age"] = meetTheAge.toString()
        ChallengeLauncher.trackEventWithMap("activity_info_end_show", eventParams)
        ChallengeLauncher.trackEventWithParams("activity_end_page_show", "type", "bollywood")
    }

    /**
     * Only when a cutout rectangle is reported does its height replace the status-bar top margin
     * set in initViews.
     */
    override fun onCutoutResult(success: Boolean, rectRegion: Rect?, originRegion: Rect?) {
        super.onCutoutResult(success, rectRegion, originRegion)
        rectRegion?.apply {
            val layoutParams = layoutTitleBar.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = height()
            layoutTitleBar.layoutParams = layoutParams
        }
    }

    /**
     * Each handler clears the shared eventParams before each event, so keys from one event never
     * leak into the next. Tracking runs before the fast-click check, so a rapid repeat click is
     * still logged even though its action is skipped.
     */
    private fun bindClickListeners() {
        ivBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                eventParams.clear()
                eventParams["type"] = "bollywood"
                eventParams["click"] = "back"
                ChallengeLauncher.trackEventWithMap("activity_end_page_click", eventParams)

                eventParams.clear()
                eventParams["from"] = "bollywood"
                eventParams["click"] = "back"
                eventParams["meet_the_age"] = meetTheAge.toString()
                ChallengeLauncher.trackEventWithMap("activity_info_end_click", eventParams)

                onBackPressed()
            }

        })

        ivShare.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                eventParams.clear()
                eventParams["type"] = "bollywood"
                eventParams["click"] = "share"
                ChallengeLauncher.trackEventWithMap("activity_end_page_click", eventParams)

                eventParams.clear()
                eventParams["from"] = "bollywood"
                eventParams["click"] = "share"
                eventParams["meet_the_age"] = meetTheAge.toString()
                ChallengeLauncher.trackEventWithMap("activity_info_end_click", eventParams)

                // Guards shareResult, which builds and saves a full-size bitmap on the main
                // thread, against running twice from a double tap.
                if (isActivityFastClick()) {
                    return
                }
                shareResult()
            }
        })

        tvGotIt.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                eventParams.clear()
                eventParams["type"] = "bollywood"
                eventParams["click"] = "try_again"
                ChallengeLauncher.trackEventWithMap("activity_end_page_click", eventParams)
                if (isActivityFastClick()) {
                    return
                }

                // play_again true tells the launching screen to restart the challenge; "later"
                // below sends false with the same RESULT_OK.
                val intent = Intent()
                intent.putExtra("play_again", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        })

        tvLater.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                eventParams.clear()
                eventParams["type"] = "bollywood"
                eventParams["click"] = "quit"
                ChallengeLauncher.trackEventWithMap("activity_end_page_click", eventParams)
                if (isActivityFastClick()) {
                    return
                }

                val intent = Intent()
                intent.putExtra("play_again", false)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        // Unlike the other handlers this one has no fast-click check, so each tap opens the home
        // page.
        layoutRecommend.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                eventParams.clear()
                eventParams["from"] = "bollywood"
                eventParams["click"] = "swip"
                eventParams["meet_the_age"] = meetTheAge.toString()
                ChallengeLauncher.trackEventWithMap("activity_info_end_click", eventParams)
                ChallengeNavigator.openHomePageDefault(this@StickerBollywoodResultActivity)
            }
        })
    }

    /**
     * Stays true until initData runs the underage check; it is sent as "true" or "false" in every
     * meet_the_age event.
     */
    private var meetTheAge: Boolean = true
    /**
     * One map shared by all event calls; each caller clears it before filling it.
     */
    private val eventParams = HashMap<String, String>()

    /**
     * Only lists with at least three users are bound, and only the first three are used. For
     * example, five users fill all slots from users[0] to users[2], while one or two users bind
     * nothing and leave the placeholders and shimmers as they are.
     */
    private fun loadRecommendUsers() {
        if (!UserManager.getInstance().isUnderage()) {
            recommendLoader.fetchHotUsers(this, object : ActivityRepository.HotUsersCallback {
                override fun onHotUsers(users: MutableList<HotUserModel>?) {
                    if (users.isNullOrEmpty()) {
                        return
                    }
                    if (users.size >= 3) {
                        for (i in 0 until 3) {
                            bindRecommendUser(i, users[i])
                        }
                    }
                }

                // On a failed request all three shimmers stop, leaving the default avatars from
                // initData in place.
                override fun onError(errorCode: Int, errorMessage: String?) {
                    shimmerRecommendUser1st.stopShimmerAnimation()
                    shimmerRecommendUser2nd.stopShimmerAnimation()
                    shimmerRecommendUser3rd.stopShimmerAnimation()
                }
            })
        }
    }

    /**
     * The callback arrives asynchronously, so it returns early if the activity was already
     * destroyed, where Glide.with would not accept it. Positions other than 0, 1 and 2 do nothing,
     * and a null model yields a null headImg for the URL builder.
     */
    private fun bindRecommendUser(position: Int, model: HotUserModel?) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return
        }
        when (position) {
            0 -> {
                Glide.with(this)
                    .load(BitmapServerUtil.getImageUrl(model?.headImg, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP))
                    .apply(getAvatarRequestOptions())
                    .listener(object : RequestListener<Drawable> {
                        // Returning false lets Glide show the error drawable from
                        // getAvatarRequestOptions; this slot's shimmer is stopped because no
                        // avatar will arrive.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            shimmerRecommendUser1st.stopShimmerAnimation()
                            return false
                        }

                        // Returning false lets Glide place the loaded avatar into the view itself;
                        // the shimmer is left running here.
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                    })
                    .into(ivRecommendAvatar1st)
                // An empty or missing name keeps whatever text the layout already shows in this
                // slot.
                if (!model?.userName.isNullOrEmpty()) {
                    tvRecommendUser1st.text = model?.userName
                }
            }
            1 -> {
                Glide.with(this)
                    .load(BitmapServerUtil.getImageUrl(model?.headImg, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP))
                    .apply(getAvatarRequestOptions())
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            shimmerRecommendUser2nd.stopShimmerAnimation()
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                    })
                    .into(ivRecommendAvatar2nd)
                if (!model?.userName.isNullOrEmpty()) {
                    tvRecommendUser2nd.text = model?.userName
                }
            }
            2 -> {
                Glide.with(this)
                    .load(BitmapServerUtil.getImageUrl(model?.headImg, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP))
                    .apply(getAvatarRequestOptions())
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            shimmerRecommendUser3rd.stopShimmerAnimation()
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                    })
                    .into(ivRecommendAvatar3rd)
                if (!model?.userName.isNullOrEmpty()) {
                    tvRecommendUser3rd.text = model?.userName
                }
            }
        }
    }

    /**
     * Both the placeholder and the error image are the default head used in initData, so a slot
     * never shows an empty image.
     */
    private fun getAvatarRequestOptions(): RequestOptions {
        val options = RequestOptions()
            .placeholder(R.drawable.icon_default_user_head_image)
            .error(R.drawable.icon_default_user_head_image)
        return options
    }

    /**
     * Shared by the share, "got it" and "later" buttons; it delegates entirely to ClickUtils.
     */
    private fun isActivityFastClick(): Boolean {
        return ClickUtils.isFastClick()
    }

    /**
     * The poster is built synchronously before the share screen opens, so its imageUri is a saved
     * file path when ScShareActivity starts.
     */
    private fun shareResult() {
        val bundleInfo = ScShareActivity.ActivityBundleInfo()
        bundleInfo.title = DisplayUtils.getString(this, R.string.snap_chat_bollywood_result_page_share)
        // The %s in the store link is filled in by PackageInfo.formatWithPackage.
        bundleInfo.appLink = PackageInfo.formatWithPackage("https://play.google.com/store/apps/details?id=%s&referrer=utm_source=ativityshare")
        bundleInfo.from =  "dna_test"
        bundleInfo.imageUri = buildShareImage()
        bundleInfo.showGetCoins = false
        ActivityNavigator.startActivity(this, ScShareActivity::class.java, bundleInfo)
    }

    /**
     * Layout positions are given in units of a 360-wide design and scaled by desWidth. For
     * example, a 1080-pixel-wide background gives desWidth 3: the logo goes at (48, 72), the
     * screenshot is scaled to 840 by 1272 at (120, 252), and the badge to 600 by 168 at (240,
     * 1596). Both scaled pieces are centered horizontally, since 40 + 280 + 40 and 80 + 200 + 80
     * each make 360.
     */
    private fun buildShareImage(): String {
        // The cast throws ClassCastException if this resource is not a plain bitmap drawable, as
        // it would for a vector or XML drawable.
        var drawable = ContextCompat.getDrawable(this, R.drawable.sc_pic_stikcer_bollywood_bg) as BitmapDrawable
        var baseBitmap = drawable.bitmap

        val bitmapWidth = baseBitmap.width
        val bitmapHeight = baseBitmap.height
        // A fresh mutable copy is drawn onto, because resource bitmaps from drawables are shared
        // and usually immutable.
        val newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        canvas.drawBitmap(baseBitmap, 0F, 0F, null)

        // scale factor relative to a 360-unit wide layout
        val desWidth = bitmapWidth / 360F

        //add logo
        drawable = ContextCompat.getDrawable(this, R.drawable.sc_sweet_snap_lite_logo_text) as BitmapDrawable
        baseBitmap = drawable.bitmap
        var left = 16 * desWidth
        var top = 24 * desWidth
        // The logo is drawn at its native pixel size; only its position follows desWidth.
        canvas.drawBitmap(baseBitmap, left, top, null)

        //draw user image
        val view = findViewById<FrameLayout>(R.id.fl_screenshot_container)
        // Captures the on-screen container holding the sticker image, so the poster reflects what
        // is currently displayed.
        baseBitmap = ScreenShotUtils.viewConversionBitmap(view)
        left = 40 * desWidth
        top = 84 * desWidth

        val matrix = Matrix()
        val width = baseBitmap.width
        val height = baseBitmap.height
        // X and Y are scaled separately to exactly 280 by 424 design units, so the capture's
        // aspect ratio is not kept. For example, a 720-wide capture with desWidth 3 is scaled by
        // 840 / 720 horizontally.
        matrix.postScale(280 * desWidth / width, 424 * desWidth / height)
        // The last argument enables filtering, which smooths the resized pixels.
        baseBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, width, height, matrix, true)

        canvas.drawBitmap(baseBitmap, left, top, null)

        drawable = ContextCompat.getDrawable(this, R.drawable.sc_icon_share_dna_test) as BitmapDrawable
        baseBitmap = drawable.bitmap
        val widthItem = baseBitmap.width
        val heightItem = baseBitmap.height

        val matrixNew = Matrix()
        // The badge is stretched in the same non-uniform way to 200 by 56 design units.
        matrixNew.postScale(200 * desWidth / widthItem, 56 * desWidth / heightItem)
        baseBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, widthItem, heightItem, matrixNew, true)
        left = 80 * desWidth
        top = 532 * desWidth
        canvas.drawBitmap(baseBitmap, left, top, null)

        canvas.save()

        // The returned path becomes imageUri in shareResult.
        return ImageFileHelper.saveJpeg(newBitmap)
    }
}
