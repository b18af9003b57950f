/*
 * Shows the result screen after a crown sticker challenge. It loads the user's picture, greets
 * them by name and offers back, share, try-again and quit actions, plus two entries that lead to
 * other features. setLayout reads the extras that start writes, and checkArguments looks up the
 * current user. initViews binds the views and listeners, and initData loads the image. Every
 * analytics event reuses the single trackParams map and labels itself with a crown name derived
 * from the sticker id. Try-again and quit hand a play_again flag back to the caller, while share
 * builds a composite bitmap from the on-screen result and passes the saved file to the share
 * screen.
 */
package com.cydelor.challenge.sticker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.cydelor.challenge.R
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.ChallengeNavigator
import com.cydelor.challenge.base.ActivityNavigator
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.postoffice.PostOfficeMainActivity
import com.cydelor.challenge.user.UserBaseInfo
import com.cydelor.challenge.util.ImageFileHelper
import com.cydelor.challenge.util.FormatUtils
import com.cydelor.challenge.util.PackageInfo
import com.cydelor.challenge.util.ScreenShotUtils
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.sweetchat.ScShareActivity

class StickerCrownResultActivity : BaseActivity<BaseActivityInfo>() {


    private lateinit var mLayoutTitleBar: View
    private lateinit var mIvBack: ImageView
    private lateinit var mIvShare: ImageView
    private lateinit var mTvHi: TextView
    private lateinit var mIvUserAvatar: ImageView
    private lateinit var mIvGotIt: TextView
    private lateinit var mIvLater: TextView

    private lateinit var mLayoutRecommend: View
    private lateinit var mLayoutSlefiePk: View
    private lateinit var mLayoutPostOffice: View

    /**
     * Comes from the "imagePath" extra and may be null or empty, in which case initData falls back
     * to the user's firstImage.
     */
    private var imagePath: String? = null
    private var stickerId: String? = null

    private var userInfo: UserBaseInfo? = null

    /**
     * Shared by the resume hook and every click handler; each one clears it before filling, so
     * keys from an earlier event never reach a later one.
     */
    private val trackParams = HashMap<String, String>()

    /**
     * Set in initViews from the underage check and sent as the string "true" or "false" in the
     * info events.
     */
    private var meetTheAge = true

    companion object {
        /**
         * The extra keys must match the ones read in setLayout.
         */
        fun start(context: Activity, imagePath: String, stickerId: String, requestCode: Int) {
            val intent = Intent(context, StickerCrownResultActivity::class.java)
            intent.putExtra("imagePath", imagePath)
            intent.putExtra("sticker_id", stickerId)
            // Uses startActivityForResult so the caller receives the play_again result set by the
            // try-again and quit buttons.
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun setLayout() {
        setContentView(R.layout.sc_activity_sticker_crown_result)
        imagePath = intent.getStringExtra("imagePath")
        stickerId = intent.getStringExtra("sticker_id")
    }

    /**
     * Returns false when there is no current user, leaving userInfo null; initViews and initData
     * read userInfo afterwards.
     */
    override fun checkArguments(): Boolean {
        val userManager = UserManager.getInstance()
        userInfo = userManager.getCurrentUser()
        return userInfo != null
    }


    override fun initViews() {
        val ivStickerBg = findViewById<ImageView>(R.id.iv_sticker_bg)
        // The !! makes a missing view id fail immediately with a NullPointerException instead of
        // later at first use.
        mLayoutTitleBar = findViewById<View>(R.id.layout_title_bar)!!
        mIvBack = findViewById<ImageView>(R.id.iv_title_bar_left)!!
        mIvShare = findViewById<ImageView>(R.id.iv_title_bar_right)!!
        mTvHi = findViewById<TextView>(R.id.tv_result_hi)!!
        mIvUserAvatar = findViewById<ImageView>(R.id.iv_sticker_guide)!!
        mIvGotIt = findViewById<TextView>(R.id.tv_continue)!!
        mIvLater = findViewById<TextView>(R.id.tv_cancel)!!

        mLayoutRecommend = findViewById<View>(R.id.ll_recommend_entry)!!
        mLayoutSlefiePk = findViewById<View>(R.id.fl_page_selfie_contest)!!
        mLayoutPostOffice = findViewById<View>(R.id.fl_page_post_office)!!

        // Push the title bar below the status bar
        val params = mLayoutTitleBar.layoutParams as ViewGroup.MarginLayoutParams
        // The starting margin is the status bar height; onCutoutResult may later replace it with
        // the cutout's height.
        params.topMargin = DisplayUtils.getStatusBarHeight(this)
        mLayoutTitleBar.layoutParams = params

        mIvBack.visibility = View.VISIBLE
        mIvBack.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white)

        mIvShare.visibility = View.VISIBLE
        mIvShare.setImageResource(R.drawable.sc_selector_title_bar_icon_share_white)

        // Underage users do not see the recommend block, and the flag records which case applied
        // for analytics.
        if (UserManager.getInstance().isUnderage()) {
            meetTheAge = false
            mLayoutRecommend.visibility = View.GONE
        } else {
            meetTheAge = true
            mLayoutRecommend.visibility = View.VISIBLE
        }

        mTvHi.text =
                String.format(getString(R.string.snap_chat_coronate_yourself_result_hi), userInfo?.userName)

        bindClickListeners()
    }

    override fun initData() {
        // Picks the image source. For example, imagePath "" with firstImage "a.jpg" loads "a.jpg",
        // but if firstImage is also empty the original empty imagePath is passed through.
        val url = if (imagePath.isNullOrEmpty()) {
            if (!TextUtils.isEmpty(userInfo?.firstImage)) userInfo?.firstImage else imagePath
        } else {
            imagePath
        }
        Glide.with(this)
                .load(url)
                .into(mIvUserAvatar)
    }

    override fun onResume() {
        super.onResume()
        // Each resume sends two show events, one with from and meet_the_age keys and one with a
        // single type parameter, both carrying the same crown name.
        trackParams.clear()
        trackParams["from"] = getCrownId()
        trackParams["meet_the_age"] = meetTheAge.toString()
        ChallengeLauncher.trackEventWithMap("activity_info_end_show", trackParams)

        ChallengeLauncher.trackEventWithParams("activity_end_page_show", "type", getCrownId())
    }

    private fun isFastDoubleClick(): Boolean {
        return ClickUtils.isFastDoubleClick()
    }

    private fun bindClickListeners() {
        // Sends two click events with different key sets, type plus click and then from plus click
        // plus meet_the_age, before leaving the screen.
        mIvBack.setOnClickListener {
            trackParams.clear()
            trackParams["type"] = getCrownId()
            trackParams["click"] = "back"
            ChallengeLauncher.trackEventWithMap("activity_end_page_click", trackParams)

            trackParams.clear()
            trackParams["from"] = getCrownId()
            trackParams["click"] = "back"
            trackParams["meet_the_age"] = meetTheAge.toString()
            ChallengeLauncher.trackEventWithMap("activity_info_end_click", trackParams)

            onBackPressed()
        }

        mIvShare.setOnClickListener {

            trackParams.clear()
            trackParams["type"] = getCrownId()
            trackParams["click"] = "share"
            ChallengeLauncher.trackEventWithMap("activity_end_page_click", trackParams)

            trackParams.clear()
            trackParams["from"] = getCrownId()
            trackParams["click"] = "share"
            trackParams["meet_the_age"] = meetTheAge.toString()
            ChallengeLauncher.trackEventWithMap("activity_info_end_click", trackParams)

            // The double-click check comes after tracking, so a fast repeat tap is still logged
            // but does not start a second share.
            if (isFastDoubleClick()) {
                return@setOnClickListener
            }
            shareResult()
        }

        mIvGotIt.setOnClickListener {
            trackParams.clear()
            trackParams["type"] = getCrownId()
            trackParams["click"] = "try_again"
            ChallengeLauncher.trackEventWithMap("activity_end_page_click", trackParams)

            if (isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Both try-again and quit return RESULT_OK, so the caller can only tell them apart by
            // reading the play_again extra.
            val intent = Intent()
            intent.putExtra("play_again", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        mIvLater.setOnClickListener {
            trackParams.clear()
            trackParams["type"] = getCrownId()
            trackParams["click"] = "quit"
            ChallengeLauncher.trackEventWithMap("activity_end_page_click", trackParams)

            if (isFastDoubleClick()) {
                return@setOnClickListener
            }

            // Quit sends false in the same extra, while the try-again button sends true.
            val intent = Intent()
            intent.putExtra("play_again", false)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // These two entries log only the info-click event, not the end-page click event that the
        // title bar buttons and the try-again and quit buttons also send.
        mLayoutSlefiePk.setOnClickListener {
            trackParams.clear()
            trackParams["from"] = getCrownId()
            trackParams["click"] = "selfiePk"
            trackParams["meet_the_age"] = meetTheAge.toString()
            ChallengeLauncher.trackEventWithMap("activity_info_end_click", trackParams)

            if (isFastDoubleClick()) {
                return@setOnClickListener
            }
            ChallengeNavigator.openSelfieContest(this)
        }

        mLayoutPostOffice.setOnClickListener {
            trackParams.clear()
            trackParams["from"] = getCrownId()
            trackParams["click"] = "postoffice"
            trackParams["meet_the_age"] = meetTheAge.toString()
            ChallengeLauncher.trackEventWithMap("activity_info_end_click", trackParams)

            if (isFastDoubleClick()) {
                return@setOnClickListener
            }
            ActivityNavigator.startActivity(this, PostOfficeMainActivity::class.java, PostOfficeMainActivity.ActivityBundleInfo())
        }
    }

    // Maps the sticker id to the crown name used in analytics
    private fun getCrownId(): String {
        // Matches the parsed sticker id against the known crowns, so 1692 gives "crown_sticker_2".
        // Any unlisted value falls to "crown_sticker_1", so in analytics it looks the same as
        // 1428.
        return when (FormatUtils.parseInt(stickerId)) {
            1692 -> {
                "crown_sticker_2"
            }
            1428 -> {
                "crown_sticker_1"
            }
            1942 -> {
                "crown_sticker_4"
            }
            1041 -> {
                "crown_sticker_3"
            }
            else -> {
                "crown_sticker_1"
            }
        }
    }

    // Composes the share image (background, logo, result screenshot, title, icon) and caches it
    private fun resetScreenOrientation(): String? {
        // Elements are placed in a 360-unit-wide design space. For example, a 1080 px screen gives
        // a scale of 3, a 700 dp height at density 3 gives a 2100 px canvas, and the icon placed
        // last ends at 661 units, which is 1983 px and still inside the canvas.
        val width = DisplayUtils.getScreenWidth(this)
        val height = DisplayUtils.dp2px(this, 700f)

        val background: Bitmap = ImageFileHelper.drawableToBitmap(ContextCompat.getDrawable(this, R.drawable.sc_gradient_sticker_crown_bg), width, height)

        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val resultCanvas = Canvas(result)

        resultCanvas.drawBitmap(background, 0f, 0f, null)
        // scale converts design units to pixels and is applied to both x and y, so vertical
        // placement also follows the screen width rather than the 700 dp height.
        val scale: Float = background.width.toFloat() / 360

        // The cast throws ClassCastException if the resource is not a bitmap drawable; the logo is
        // drawn at its natural size, and only its position is scaled.
        val logo = (ContextCompat.getDrawable(this, R.drawable.sc_sweet_snap_lite_logo_text) as BitmapDrawable)
                .bitmap
        resultCanvas.drawBitmap(logo, 16 * scale, 24 * scale, null)

        val rlResult = findViewById<FrameLayout>(R.id.fl_screenshot_container)
        // Captures the on-screen result container as a bitmap, so the share image matches what is
        // currently displayed.
        val picSource = ScreenShotUtils.viewConversionBitmap(rlResult)

        val w = picSource.width
        val h = picSource.height
        val picScale = Matrix()
        // Each axis is scaled independently to 312 by 416 units, so the capture always fills that
        // box whatever its own aspect ratio; at scale 3 that is 936 by 1248 px, placed at (72,
        // 495).
        picScale.postScale(312 * scale / w, 416 * scale / h)
        val newBM = Bitmap.createBitmap(picSource, 0, 0, w, h, picScale, true)
        resultCanvas.drawBitmap(newBM, 24 * scale, 165 * scale, null)

        val titleBitmap = (ContextCompat.getDrawable(this, R.drawable.sc_text_royal_crown_title) as BitmapDrawable)
                .bitmap
        val inWTitle = titleBitmap.width
        val inHTitle = titleBitmap.height
        val scaleTitle = Matrix()
        // The title is stretched to 304 by 126 units at (18, 76), which is 912 by 378 px at (54,
        // 228) when the scale is 3.
        scaleTitle.postScale(304 * scale / inWTitle, 126 * scale / inHTitle)
        val titleScale = Bitmap.createBitmap(titleBitmap, 0, 0, inWTitle, inHTitle, scaleTitle, true)
        resultCanvas.drawBitmap(titleScale, 18 * scale, 76 * scale, null)

        val iconBitmap = (ContextCompat.getDrawable(this, R.drawable.sc_icon_share_dna_test) as BitmapDrawable)
                .bitmap
        val inWShare = iconBitmap.width
        val inHShare = iconBitmap.height
        val scaleShare = Matrix()
        scaleShare.postScale(200 * scale / inWShare, 56 * scale / inHShare)
        val scalePic = Bitmap.createBitmap(iconBitmap, 0, 0, inWShare, inHShare, scaleShare, true)
        // The icon is sized to 200 by 56 units and placed at (80, 605); at scale 3 that is 600 by
        // 168 px at (240, 1815).
        resultCanvas.drawBitmap(scalePic, 80 * scale, 605 * scale, null)

        resultCanvas.save()

        // Returns whatever path saveJpeg gives for the composed image, and shareResult passes it
        // straight on as the share image.
        return ImageFileHelper.saveJpeg(result)
    }

    private fun shareResult() {
        val bundleInfo = ScShareActivity.ActivityBundleInfo()

        bundleInfo.title = DisplayUtils.getString(this, R.string.snap_chat_coronate_yourself_result_share)
        // The %s placeholder in the store link is filled by PackageInfo.formatWithPackage, and the
        // fixed referrer parameter is carried along.
        bundleInfo.appLink = PackageInfo.formatWithPackage("https://play.google.com/store/apps/details?id=%s&referrer=utm_source=ativityshare")
        bundleInfo.from = "dna_test"
        // The share bitmap is composed right here, on the click path, before the share screen
        // opens, so the capture shows the result screen as it is at that moment.
        bundleInfo.imageUri = resetScreenOrientation()
        bundleInfo.showGetCoins = false

        ActivityNavigator.startActivity(this, ScShareActivity::class.java, bundleInfo)
    }


    override fun onCutoutResult(hasCutout: Boolean, cutoutRect: Rect?, safeRect: Rect?) {
        super.onCutoutResult(hasCutout, cutoutRect, safeRect)
        // When a cutout is reported, its height replaces the status bar margin set in initViews; a
        // null rect leaves that margin unchanged.
        if (cutoutRect != null) {
            val params = mLayoutTitleBar.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = cutoutRect.height()
            mLayoutTitleBar.layoutParams = params
        }
    }
}
