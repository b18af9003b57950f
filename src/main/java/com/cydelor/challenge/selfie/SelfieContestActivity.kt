package com.cydelor.challenge.selfie

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.base.ActivityNavigator
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.bean.FacePKResult
import com.cydelor.challenge.bean.TargetUser
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.push.PushConfig
import com.cydelor.challenge.rank.RankActivity
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.ChatUtils
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.util.FileUtils
import com.cydelor.challenge.util.ImageFileHelper
import com.cydelor.challenge.util.PackageInfo
import com.cydelor.challenge.util.PermissionUtils
import com.cydelor.challenge.util.ScreenShotUtils
import com.cydelor.challenge.widget.dialog.LoadingDialog
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.StringUtils
import com.cydelor.common.utils.bitmap.BitmapServerUtil
import com.cydelor.common.utils.bitmap.BitmapUtils
import com.cydelor.common.utils.glide.GlideBitmapLoader
import com.cydelor.sweetchat.ScShareActivity

class SelfieContestActivity : BaseActivity<BaseActivityInfo>(), SelfieContestView {
    override fun onAccountInvalid() {
    }

    override fun initData() {
    }

    /**
     * Result-page views, all bound in initViews; as lateinit fields, reading any of them before
     * initViews throws UninitializedPropertyAccessException.
     */
    private lateinit var rlResultContent: RelativeLayout
    private lateinit var tvResultEnterRankActivity: TextView
    private lateinit var tvPkFaceAgain: LinearLayout
    private lateinit var tvResultPkDetailTitle: TextView
    private lateinit var tvResultPkDetailContent: TextView
    private lateinit var lottieWing: LottieAnimationView
    private lateinit var ivTagIcon: ImageView
    private lateinit var tvResultLabel: TextView
    private lateinit var pbCute: ProgressBar
    private lateinit var pbFashionable: ProgressBar
    private lateinit var pbSexy: ProgressBar
    private lateinit var pbPopular: ProgressBar
    private lateinit var tvUserNameInCalculating: TextView
    private lateinit var tvTargetNameInCalculating: TextView

    /**
     * Set only by the successful Glide load in setupWindow and replaced by its scaled copy in
     * createSharePosterPath; shareResult does nothing while it is null, and a photo picked in
     * onActivityResult does not change it.
     */
    private var userBitmap: Bitmap? = null

    /**
     * Whether the result page is visible decides which analytics event records the back click.
     * When the screen was opened with an imagePath extra, the first back press shows the
     * share-picture dialog instead of leaving; swipeDialogShown limits that to once, so the next
     * back press reaches super and closes the screen.
     */
    override fun onBackPressed() {
        eventParams.clear()
        eventParams["click"] = "back"
        eventParams["type"] = "selfiePk"
        if (rlResultContent.visibility == View.VISIBLE) {
            ChallengeLauncher.trackEventWithMap("activity_end_page_click", eventParams)
        } else {
            ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams)
        }
        if (intent != null && !StringUtils.isEmpty(intent.getStringExtra("imagePath")) && !swipeDialogShown) {
            swipeDialogShown = true
            DialogHelper.showSharePictureDialog(this, intent.getStringExtra("imagePath")
                    , View.OnClickListener {
                ChallengeLauncher.trackEventWithParams("swipe_to_other_dialog_click", "button", "discovery")
                // Only the discovery button reports RESULT_OK to the caller; the share button
                // finishes with the default result.
                setResult(Activity.RESULT_OK)
                finish()
            }, View.OnClickListener {
                ChallengeLauncher.trackEventWithParams("swipe_to_other_dialog_click", "button", "share")
                finish()
            })
            ChallengeLauncher.trackEventName("swipe_to_other_dialog_show")
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Routes a permission grant back to the action that asked for it: 8194 is the camera request
     * and 8193 the storage request made through showPermissionDialog. Only the first grant result
     * is checked, and a denial or an empty array does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 8194) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            }
        } else if (requestCode == 8193) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery()
            }
        }
    }

    /**
     * The join-page show event fires on every resume, including returns from the camera, gallery,
     * rank and share screens.
     */
    override fun onResume() {
        super.onResume()
        eventParams.clear()
        eventParams["type"] = "selfiePk"
        ChallengeLauncher.trackEventWithMap("activity_join_page_show", eventParams)
    }

    override fun setLayout() {
        setContentView(R.layout.activity_selfie_contest)
    }

    override fun isViewFinishing(): Boolean {
        return isFinishing
    }

    /**
     * A current user is required because initViews reads its userName and setupWindow may fall
     * back to its firstImage, both without null checks.
     */
    override fun checkArguments(): Boolean {
        return UserManager.getInstance().currentUser != null
    }

    /**
     * Chooses the photo source: under isSnapLiteApp it needs CAMERA and opens the camera (result
     * 4100), otherwise it needs WRITE_EXTERNAL_STORAGE and opens the gallery (result 4098).
     * Without the permission it shows the explanation dialog, whose allow button requests the
     * permission with 8194 or 8193, so onRequestPermissionsResult can resume the same action.
     */
    private fun resetScreenOrientation() {
        if (PackageInfo.isSnapLiteApp()) {
            if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                val content = getString(R.string.sc_request_permission_photos)
                showPermissionDialog(content, Manifest.permission.CAMERA, 8194)
            } else {
                openCamera()
            }
        } else {
            if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val content = getString(R.string.sc_request_permission_photos)
                showPermissionDialog(content, Manifest.permission.WRITE_EXTERNAL_STORAGE, 8193)
            } else {
                pickImageFromGallery()
            }
        }
    }

    /**
     * Switches from the calculating state to the result page. The texts are filled first, so the
     * label and tag icon already hold the right content when they appear. All main animators run
     * for 300 ms in parallel, and the wing, tag and label effects follow in a Runnable posted 300
     * ms later, once these moves have finished.
     */
    private fun showResultPage(result: FacePKResult) {
        fillResultTexts(result)
        rlUserInfoInCalculating.clearAnimation()

        // Only an end value is given, so the animator starts from the translationY that
        // playCalculateAnimation left and moves to minus this dimension.
        val topHolder = PropertyValuesHolder.ofFloat("translationY", -resources.getDimension(R.dimen.selfie_contest_user_image_down_translation_y))
        //用户图片移到屏幕中间
        val userImageWidth = rlUserInfoInCalculating.width
        // Horizontal translation that centres the user image. Example: a 1080 px screen and a 300
        // px wide view at left 100 give centerX 390 and a translationX of 290.
        val centerX = DisplayUtils.getScreenWidth(this) / 2 - userImageWidth / 2
        val start = rlUserInfoInCalculating.left
        val leftHolder = PropertyValuesHolder.ofFloat("translationX", 0f, (centerX - start).toFloat())
        //淡出
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        //缩小
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.4f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.4f)

        val userImgAnim = ObjectAnimator.ofPropertyValuesHolder(rlUserInfoInCalculating, topHolder, leftHolder)
        userImgAnim.duration = 300L
        userImgAnim.start()

        // The same holders are reused for the target, so it travels the user image's path while it
        // fades out and shrinks to 0.4 scale.
        val targetAnim = ObjectAnimator.ofPropertyValuesHolder(rlTargetInfoInCalculating, topHolder, leftHolder,
                alphaHolder, scaleX, scaleY)
        targetAnim.duration = 300L
        targetAnim.start()

        val calculatingAnim = ObjectAnimator.ofPropertyValuesHolder(rlCalculating, alphaHolder, scaleX, scaleY)
        calculatingAnim.duration = 300L
        calculatingAnim.start()

        val vsAnim = ObjectAnimator.ofPropertyValuesHolder(ivVsIcon, alphaHolder, scaleX, scaleY)
        vsAnim.duration = 300L
        vsAnim.start()

        // The share button becomes visible only here, so sharing is offered only on the result
        // page.
        rlResultContent.visibility = View.VISIBLE
        ivShare.visibility = View.VISIBLE

        eventParams.clear()
        eventParams["type"] = "selfiePk"
        ChallengeLauncher.trackEventWithMap("activity_end_page_show", eventParams)

        // bottom and top are layout positions that ignore translation, so subtracting the
        // dimension lines up the result content's top with the user image's final bottom. Example:
        // bottom 900, top 1200 and a dimension of 100 give -400, which moves the block up by 400
        // px.
        val rlUserInfoBottom = rlUserInfoInCalculating.bottom
        val rlResultContentTop = rlResultContent.top
        val offsetY = (rlUserInfoBottom - rlResultContentTop
                - resources.getDimension(R.dimen.selfie_contest_user_image_down_translation_y))
        val offsetYHolder = PropertyValuesHolder.ofFloat("translationY", 0f, offsetY)
        val offsetAnim = ObjectAnimator.ofPropertyValuesHolder(rlResultContent, offsetYHolder)
        offsetAnim.duration = 300L
        offsetAnim.start()

        DisplayUtils.postDelayed(object : Runnable {
            override fun run() {
                lottieWing.visibility = View.VISIBLE
                // The layout rules are changed at run time so the wing animation sits on the
                // bottom edge of the user image, with a margin taken from a dimension.
                var wingLayoutParams = lottieWing.getLayoutParams() as RelativeLayout.LayoutParams
                wingLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_user_info_in_calculating)
                wingLayoutParams.bottomMargin = resources.getDimension(R.dimen.selfie_contest_wing_bottom_margin).toInt()
                lottieWing.setLayoutParams(wingLayoutParams)

                // isPkActive selects between the winner and loser Lottie assets; the same flag
                // also gates the tag icon pop below.
                if (presenter.isPkActive) {
                    lottieWing.setImageAssetsFolder("lottie/winner/images")
                    lottieWing.setAnimation("lottie/winner/data.json")
                } else {
                    lottieWing.setImageAssetsFolder("lottie/loser/images")
                    lottieWing.setAnimation("lottie/loser/data.json")
                }
                val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                //tag icon 放大
                if (presenter.isPkActive && result.tag != 0) {
                    // The icon is pinned to the top of the user image and centred vertically by
                    // half the height difference. Example: a 600 px image and a 120 px icon give a
                    // 240 px top margin.
                    val tagLayoutParams = ivTagIcon.layoutParams as RelativeLayout.LayoutParams
                    tagLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_user_info_in_calculating)
                    val topMargin = (rlUserInfoInCalculating.height - ivTagIcon.height) / 2
                    tagLayoutParams.topMargin = topMargin
                    ivTagIcon.layoutParams = tagLayoutParams
                    ivTagIcon.visibility = View.VISIBLE

                    // Timeline for the icon: it fades in over 100 ms while it grows to 1.2x over
                    // 200 ms. From 500 ms it shrinks to 0.5x over 100 ms and moves 84 dp up and 48
                    // dp right over 200 ms.
                    val iconIn = ObjectAnimator.ofPropertyValuesHolder(ivTagIcon, alphaHolder)
                    iconIn.setDuration(100).start()

                    val iconEnlargeX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f)
                    val iconEnlargeY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f)
                    val iconEnlarge = ObjectAnimator.ofPropertyValuesHolder(ivTagIcon, iconEnlargeX, iconEnlargeY)

                    iconEnlarge.setDuration(200).start()
                    val iconShrinkX = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 0.5f)
                    val iconShrinkY = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 0.5f)
                    val iconShrink = ObjectAnimator.ofPropertyValuesHolder(ivTagIcon, iconShrinkX, iconShrinkY)
                    iconShrink.setDuration(100)
                    iconShrink.startDelay = 500
                    iconShrink.start()

                    val topMarginHolder = PropertyValuesHolder.ofFloat("translationY", 0f, -DisplayUtils.dpToPx(this@SelfieContestActivity, 84f).toFloat())
                    val leftMarginHolder = PropertyValuesHolder.ofFloat("translationX", 0f, DisplayUtils.dpToPx(this@SelfieContestActivity, 48f).toFloat())
                    val offset = ObjectAnimator.ofPropertyValuesHolder(ivTagIcon, topMarginHolder, leftMarginHolder)
                    offset.setDuration(200)
                    offset.startDelay = 500
                    offset.start()
                }

                lottieWing.playAnimation()

                // The result label is placed just above the user image. It fades in over 100 ms,
                // grows to 1.28x from 100 to 300 ms and shrinks back to 1x from 300 to 400 ms.
                val resultLabelLayoutParams = tvResultLabel.layoutParams as RelativeLayout.LayoutParams
                resultLabelLayoutParams.addRule(RelativeLayout.ABOVE, R.id.rl_user_info_in_calculating)
                resultLabelLayoutParams.bottomMargin = resources.getDimension(R.dimen.selfie_contest_result_text_label_bottom_margin).toInt()
                tvResultLabel.layoutParams = resultLabelLayoutParams
                tvResultLabel.visibility = View.VISIBLE

                val labelIn = ObjectAnimator.ofPropertyValuesHolder(tvResultLabel, alphaHolder)
                labelIn.setDuration(100).start()

                val labelScaleUpHolderX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.28f)
                val labelScaleUpHolderY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.28f)
                val labelScaleUp = ObjectAnimator.ofPropertyValuesHolder(tvResultLabel, labelScaleUpHolderX, labelScaleUpHolderY)
                labelScaleUp.setDuration(200).startDelay = 100
                labelScaleUp.start()

                val labelScaleShrinkHolderX = PropertyValuesHolder.ofFloat("scaleX", 1.28f, 1f)
                val labelScaleShrinkHolderY = PropertyValuesHolder.ofFloat("scaleY", 1.28f, 1f)
                val labelScaleShrink = ObjectAnimator.ofPropertyValuesHolder(tvResultLabel, labelScaleShrinkHolderX, labelScaleShrinkHolderY)
                labelScaleShrink.setDuration(100).startDelay = 300
                labelScaleShrink.start()
            }
        }, 300L)
    }

    /**
     * A status of 1 selects the win texts, and any other status selects the lose texts. The win
     * title formats rank multiplied by 100 into its string resource.
     */
    private fun fillResultTexts(result: FacePKResult) {
        if (result.status == 1) {
            val rate = String.format(getString(R.string.snap_chat_selfie_contest_result_you_win), result.rank * 100)
            tvResultPkDetailTitle.text = rate
            tvResultPkDetailContent.text = getString(R.string.snap_chat_selfie_contest_result_charm_scores)
            tvResultLabel.text = getString(R.string.snap_chat_selfie_contest_result_win)
            tvResultLabel.setTextColor(ContextCompat.getColor(this, R.color.text_color_win))
            // Tags 1 and 2 pick the icon image and tag 0 hides it; any other value leaves the icon
            // as it was. The lose branch does not touch the icon, so it keeps its earlier
            // visibility, and createSharePosterPath draws the icon whenever it is visible.
            if (result.tag == 1) {
                ivTagIcon.visibility = View.VISIBLE
                ivTagIcon.setImageResource(R.drawable.icon_good_tag)
            } else if (result.tag == 2) {
                ivTagIcon.visibility = View.VISIBLE
                ivTagIcon.setImageResource(R.drawable.icon_perfect_tag)
            } else if (result.tag == 0) {
                ivTagIcon.visibility = View.GONE
            }
        } else {
            tvResultPkDetailTitle.text = getString(R.string.snap_chat_selfie_contest_result_oops)
            tvResultPkDetailContent.text = getString(R.string.snap_chat_selfie_contest_result_another_try)
            tvResultLabel.text = getString(R.string.snap_chat_selfie_contest_result_lose)
            tvResultLabel.setTextColor(ContextCompat.getColor(this, R.color.text_color_lose))
        }
    }

    /**
     * Creates the Handler used by the countdown and the presenter used by every click handler. The
     * user image comes from the imagePath extra when present, otherwise from the current user's
     * firstImage. It is loaded at 300x300 scale into both the main and the calculating image
     * views, with a placeholder on failure, and only a successful load sets userBitmap.
     */
    fun setupWindow() {
        handler = Handler()
        presenter = SelfieContestPresenter(this, this)

        val imagePath = if (intent == null || StringUtils.isEmpty(intent.getStringExtra("imagePath"))) {
            UserManager.getInstance().currentUser.firstImage
        } else {
            intent.getStringExtra("imagePath")
        }

        val bitmapLoader = GlideBitmapLoader.create(PushConfig.appContext)
        bitmapLoader.setUrl(imagePath)
        bitmapLoader.setScale(BitmapServerUtil.Scale.C_300_300)
        bitmapLoader.setCallback(object : GlideBitmapLoader.LoadCallback {
            override fun onResourceReady(resource: Bitmap, url: String) {
                ivUserImage.setImageBitmap(resource)
                userBitmap = resource
                ivUserImageInCalculating.setImageBitmap(resource)
            }

            override fun onLoadFailed() {
                ivUserImage.setImageResource(R.drawable.sc_image_default_place_hold_100)
                ivUserImageInCalculating.setImageResource(R.drawable.sc_image_default_place_hold_100)
            }
        })
        bitmapLoader.load()

        // The !! makes a null path fail here with a NullPointerException. The path is handed to
        // the presenter before the info refresh and the target request.
        presenter.setCurrentUserImagePath(imagePath!!)
        presenter.refreshFacePKInfo()
        presenter.getFacePKTargets()
    }

    /**
     * Moves from the choosing state to the calculating state and schedules the result. Timeline
     * from this call: all the 300 ms animators below start at once, the two calculating images
     * slide out at 300 ms, and showResultPage runs at 4300 ms with the same result.
     */
    private fun playCalculateAnimation(result: FacePKResult) {
        val titleAnimOut = AnimationUtils.loadAnimation(this, R.anim.anim_selfie_contest_title_out)
        rlTopTitle.startAnimation(titleAnimOut)
        // onAnimationEnd hides the title once it has slid out; INVISIBLE keeps its space, so the
        // layout below does not shift.
        titleAnimOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                rlTopTitle.visibility = View.INVISIBLE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })

        //VS logo上移
        val topHolder = PropertyValuesHolder.ofFloat("translationY", 0f, -resources.getDimension(R.dimen.selfie_contest_tag_translation_y))
        val vsAnim = ObjectAnimator.ofPropertyValuesHolder(ivVsIcon, topHolder)
        vsAnim.duration = 300L

        //其他项缩小淡出
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.4f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.4f)
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        val moveToTopHolder = PropertyValuesHolder.ofFloat("translationY",
                0f, -DisplayUtils.dpToPx(this, 65f).toFloat())
        //用户彩图动画上移
        val userPictureHolder = PropertyValuesHolder.ofFloat("translationY",
                0f, -resources.getDimension(R.dimen.selfie_contest_user_image_translation_y))
        //淡入
        val alphaHolder2 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)

        // Made visible in the same frame that its fade-in starts from alpha 0, so it does not
        // flash at full opacity.
        rlCalculating.visibility = View.VISIBLE
        // The target position for rlCalculating is the bottom the user image reaches after it
        // moves up by the translation dimension, measured from rlCalculating's top, so the
        // calculating block ends up just under the images. Example: bottom 900, a dimension of 150
        // and top 1100 give an offset of -350.
        val rlUserInfoInCalculatingBottom = rlUserInfoInCalculating.bottom -
                resources.getDimension(R.dimen.selfie_contest_user_image_translation_y)
        val translateOffset = rlUserInfoInCalculatingBottom - rlCalculating.top
        val offsetHolder = PropertyValuesHolder.ofFloat("translationY", 0f, translateOffset)

        vsAnim.start()

        // scaleX, scaleY and alphaHolder are shared by every fade-out below, so each of these
        // views shrinks to 0.4 and fades to 0 over the same 300 ms.
        val winnerLabelAnim = ObjectAnimator.ofPropertyValuesHolder(tvWinnerLabel, scaleX, scaleY, alphaHolder)
        winnerLabelAnim.duration = 300L
        winnerLabelAnim.start()

        val joinPkAnim = ObjectAnimator.ofPropertyValuesHolder(tvJoinPkFace, scaleX, scaleY, alphaHolder)
        joinPkAnim.duration = 300L
        joinPkAnim.start()

        val datingStatusHolder = ObjectAnimator.ofPropertyValuesHolder(tvDatingStatus, scaleX, scaleY, alphaHolder)
        datingStatusHolder.duration = 300L
        datingStatusHolder.start()

        val rankAnim = ObjectAnimator.ofPropertyValuesHolder(tvEnterRankActivity, scaleX, scaleY, alphaHolder)
        rankAnim.duration = 300L
        rankAnim.start()

        val handClickAnim = ObjectAnimator.ofPropertyValuesHolder(ivHandToClick, scaleX, scaleY, alphaHolder)
        handClickAnim.duration = 300L
        handClickAnim.start()

        //图框上移淡出
        val frameLeftAnim = ObjectAnimator.ofPropertyValuesHolder(viewLeftFrame, alphaHolder, moveToTopHolder)
        frameLeftAnim.duration = 300L
        frameLeftAnim.start()

        val frameRightAnim = ObjectAnimator.ofPropertyValuesHolder(viewRightFrame, alphaHolder, moveToTopHolder)
        frameRightAnim.duration = 300L
        frameRightAnim.start()

        val userImageAnim = ObjectAnimator.ofPropertyValuesHolder(rlUserInfo, alphaHolder, moveToTopHolder)
        userImageAnim.duration = 300L
        userImageAnim.start()

        val targetImageAnim = ObjectAnimator.ofPropertyValuesHolder(rlTargetInfo, alphaHolder, moveToTopHolder)
        targetImageAnim.duration = 300L
        targetImageAnim.start()

        //计算页图片动画，淡入，上移
        val userImageAnimInCal = ObjectAnimator.ofPropertyValuesHolder(rlUserInfoInCalculating, userPictureHolder, alphaHolder2)
        userImageAnimInCal.duration = 300L
        userImageAnimInCal.start()

        val targetImageAnimInCal = ObjectAnimator.ofPropertyValuesHolder(rlTargetInfoInCalculating, userPictureHolder, alphaHolder2)
        targetImageAnimInCal.duration = 300L
        targetImageAnimInCal.start()

        val calAnim = ObjectAnimator.ofPropertyValuesHolder(rlCalculating, alphaHolder2, offsetHolder)
        calAnim.duration = 300L
        calAnim.start()
        // These view animations move only the drawing of the view; showResultPage calls
        // clearAnimation on the user image before it runs its property animators.
        DisplayUtils.postDelayed(object : Runnable {
            override fun run() {
                //图片切换动画，左右划出
                val leftOutAnim = AnimationUtils.loadAnimation(this@SelfieContestActivity, R.anim.anim_picture_slide_to_left)
                val rightOutAnim = AnimationUtils.loadAnimation(this@SelfieContestActivity, R.anim.anim_picture_slide_to_right)

                rlTargetInfoInCalculating.startAnimation(leftOutAnim)
                rlUserInfoInCalculating.startAnimation(rightOutAnim)
            }
        }, 300L)

        DisplayUtils.postDelayed(object : Runnable {
            override fun run() {
                showResultPage(result)
            }
        }, 4300L)
    }

    /**
     * Copies the names already shown on the choosing screen into the calculating view. Each bar is
     * set to index 0 minus index 1, centred on 50, and only those two indexes are read. Example:
     * cute [70, 55] gives 70 - 55 + 50 = 65, and [55, 70] gives 35. ProgressBar clamps values
     * outside its range.
     */
    private fun fillProgressBars(result: FacePKResult) {
        tvTargetNameInCalculating.text = tvPkTargetName.text.toString()
        tvUserNameInCalculating.text = tvUserName.text.toString()

        val cuteArray = result.results.cute
        //以50为中心显示双方的差值
        pbCute.progress = cuteArray[0] - cuteArray[1] + 50
        val fashionArray = result.results.fashionable
        pbFashionable.progress = fashionArray[0] - fashionArray[1] + 50
        val popularArray = result.results.popular
        pbPopular.progress = popularArray[0] - popularArray[1] + 50
        val sexyArray = result.results.sexy
        pbSexy.progress = sexyArray[0] - sexyArray[1] + 50
    }

    /**
     * Views of the choosing screen and the calculating images. They are bound in initViews and
     * bound again when try-again re-inflates the layout.
     */
    private lateinit var rlUserInfo: RelativeLayout
    private lateinit var rlTargetInfo: RelativeLayout
    private lateinit var rlUserInfoInCalculating: RelativeLayout
    private lateinit var rlTargetInfoInCalculating: RelativeLayout
    private lateinit var rlCalculating: RelativeLayout
    private lateinit var ivUploadImg: ImageView

    private lateinit var tvUserName: TextView
    private lateinit var ivUserImage: ImageView
    private lateinit var ivUserImageInCalculating: ImageView

    private lateinit var rlChangePkTarget: RelativeLayout
    private lateinit var tvPkTargetName: TextView
    private lateinit var ivPkTargetImage: ImageView
    private lateinit var ivPkTargetImageInCalculating: ImageView

    private lateinit var ivBack: ImageView
    private lateinit var ivShare: ImageView
    private lateinit var ivVsIcon: ImageView
    private lateinit var ivHandToClick: ImageView

    private lateinit var tvWinnerLabel: TextView
    private lateinit var tvJoinPkFace: TextView
    private lateinit var tvDatingStatus: TextView
    private lateinit var tvEnterRankActivity: TextView
    private lateinit var rlTopTitle: RelativeLayout

    //图框view
    private lateinit var viewLeftFrame: View
    private lateinit var viewRightFrame: View
    private lateinit var tvChangeLabel: TextView
    private lateinit var ivChangeRefresh: ImageView
    private lateinit var flBottomMenu: FrameLayout
    /**
     * Starts the pointing-hand guide animation and repeats it without end.
     */
    private fun isWindowTranslucent() {
        //引导手势循环动画
        val animation = AnimationUtils.loadAnimation(this, R.anim.anim_hand_guide_click_start_button)
        animation.repeatCount = Animation.INFINITE
        ivHandToClick.startAnimation(animation)
    }

    /**
     * true shows the yellow background with dark text and a fully opaque refresh icon; false shows
     * the gray background with translucent text and an icon alpha of 50 out of 255. imageAlpha
     * needs API 16, hence the version check.
     */
    override fun setTargetsLoading(isLoading: Boolean) {
        if (isLoading) {
            rlChangePkTarget.setBackgroundResource(R.drawable.background_yellow_change_in_selfie_contest)
            tvChangeLabel.setTextColor(Color.parseColor("#FF333333"))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ivChangeRefresh.imageAlpha = 255
            }
        } else {
            rlChangePkTarget.setBackgroundResource(R.drawable.background_gray_change_in_selfie_contest)
            tvChangeLabel.setTextColor(Color.parseColor("#50333333"))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ivChangeRefresh.imageAlpha = 50
            }
        }
    }

    /**
     * The join button's enabled state follows isLoading directly.
     */
    override fun setJoinLoading(isLoading: Boolean) {
        tvJoinPkFace.isEnabled = isLoading
    }

    /**
     * Binds all click handlers. It runs from initViews, so after try-again it runs again on the
     * newly inflated views.
     */
    private fun bindClickListeners() {
        ivBack.setOnClickListener {
            onBackPressed()
        }

        ivShare.setOnClickListener {
            eventParams.clear()
            eventParams["type"] = "selfiePk"
            eventParams["click"] = "share"
            ChallengeLauncher.trackEventWithMap("activity_end_page_click", eventParams)
            ChallengeLauncher.trackEventWithParams("chat_share_click", "from", "selfiePk")
            shareResult()
        }

        tvEnterRankActivity.setOnClickListener {
            val title = RankActivity.ActivityBundleInfo()
            title.rankType = 0
            ActivityNavigator.startActivity(this, RankActivity::class.java, title)
        }

        // Spins the refresh icon and asks the presenter for the next target; showTarget is the
        // view method that displays a target.
        rlChangePkTarget.setOnClickListener {
            val refreshAnim = AnimationUtils.loadAnimation(this, R.anim.anim_change_icon_rotate)
            ivChangeRefresh.animation = refreshAnim
            ivChangeRefresh.startAnimation(refreshAnim)
            presenter.showNextTarget()
        }

        // Adding a photo goes through the permission check and then the camera or the gallery; the
        // picked image comes back in onActivityResult.
        ivUploadImg.setOnClickListener {
            eventParams.clear()
            eventParams["from"] = "selfiePk"
            eventParams["click"] = "add photo"
            ChallengeLauncher.trackEventWithMap("activity_info_selfie_name_click", eventParams)
            resetScreenOrientation()
        }

        tvJoinPkFace.setOnClickListener {
            eventParams.clear()
            eventParams["type"] = "selfiePk"
            eventParams["click"] = "join"
            ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams)
            presenter.joinFacePK()
        }

        tvResultEnterRankActivity.setOnClickListener {
            val title = RankActivity.ActivityBundleInfo()
            title.rankType = 0
            ActivityNavigator.startActivity(this, RankActivity::class.java, title)
        }

        // Try again rebuilds the whole screen: setLayout inflates a fresh layout, and initViews
        // rebinds every view, creates a new presenter and Handler, and reloads the user image and
        // targets.
        tvPkFaceAgain.setOnClickListener {
            eventParams.clear()
            eventParams["type"] = "selfiePk"
            eventParams["click"] = "try_again"
            ChallengeLauncher.trackEventWithMap("activity_end_page_click", eventParams)
            setLayout()
            initViews()
        }
    }

    /**
     * Overwritten by showPkTimeInfo; the countdown text is shown only while the value is 0 or
     * more.
     */
    private var ringTimesLeft: Int = 5
    private lateinit var presenter: SelfieContestPresenter
    /**
     * Created on the first setUploading call and reused after that.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Binds every view, where !! fails fast on a missing id, and applies the margins for tall
     * screens. It then calls setupWindow, which creates the presenter and Handler, followed by the
     * click bindings and the hand guide.
     */
    override fun initViews() {
        rlResultContent = findViewById<RelativeLayout>(R.id.rl_result_content)!!
        tvResultEnterRankActivity = findViewById<TextView>(R.id.tv_result_enter_rank_activity)!!
        tvPkFaceAgain = findViewById<LinearLayout>(R.id.tv_pk_face_again)!!
        tvResultPkDetailTitle = findViewById<TextView>(R.id.tv_result_pk_detail_title)!!
        tvResultPkDetailContent = findViewById<TextView>(R.id.tv_result_pk_detail_content)!!
        lottieWing = findViewById<LottieAnimationView>(R.id.lottie_wing)!!
        ivTagIcon = findViewById<ImageView>(R.id.iv_tag_icon)!!
        tvResultLabel = findViewById<TextView>(R.id.tv_result_label)!!
        pbCute = findViewById<ProgressBar>(R.id.pb_cute)!!
        pbFashionable = findViewById<ProgressBar>(R.id.pb_fashionable)!!
        pbSexy = findViewById<ProgressBar>(R.id.pb_sexy)!!
        pbPopular = findViewById<ProgressBar>(R.id.pb_popular)!!
        tvUserNameInCalculating = findViewById<TextView>(R.id.tv_user_name_in_calculating)!!
        tvTargetNameInCalculating = findViewById<TextView>(R.id.tv_target_name_in_calculating)!!
        val lottieCalculatePointBeat = findViewById<LottieAnimationView>(R.id.lottie_calculate_point_beat)
        ivUserImage = findViewById<ImageView>(R.id.iv_user_image)!!
        ivVsIcon = findViewById<ImageView>(R.id.iv_vs_icon)!!
        ivUserImageInCalculating = findViewById<ImageView>(R.id.iv_user_image_in_calculating)!!
        tvUserName = findViewById<TextView>(R.id.tv_user_name)!!
        ivHandToClick = findViewById<ImageView>(R.id.iv_hand_to_click)!!
        rlTopTitle = findViewById<RelativeLayout>(R.id.rl_top_title)!!
        tvWinnerLabel = findViewById<TextView>(R.id.tv_winner_label)!!
        tvJoinPkFace = findViewById<TextView>(R.id.tv_join_pk_face)!!
        tvDatingStatus = findViewById<TextView>(R.id.tv_dating_status)!!
        tvEnterRankActivity = findViewById<TextView>(R.id.tv_enter_rank_activity)!!
        tvPkTargetName = findViewById<TextView>(R.id.tv_pk_target_name)!!
        ivPkTargetImage = findViewById<ImageView>(R.id.iv_pk_target_image)!!
        ivPkTargetImageInCalculating = findViewById<ImageView>(R.id.iv_pk_target_image_in_calculating)!!
        viewLeftFrame = findViewById<View>(R.id.view_left_frame)!!
        viewRightFrame = findViewById<View>(R.id.view_right_frame)!!
        rlUserInfo = findViewById<RelativeLayout>(R.id.rl_user_info)!!
        rlTargetInfo = findViewById<RelativeLayout>(R.id.rl_target_info)!!
        rlUserInfoInCalculating = findViewById<RelativeLayout>(R.id.rl_user_info_in_calculating)!!
        rlTargetInfoInCalculating = findViewById<RelativeLayout>(R.id.rl_target_info_in_calculating)!!
        rlCalculating = findViewById<RelativeLayout>(R.id.rl_calculating)!!
        ivUploadImg = findViewById<ImageView>(R.id.iv_upload_img)!!
        rlChangePkTarget = findViewById<RelativeLayout>(R.id.rl_change_pk_target)!!
        ivBack = findViewById<ImageView>(R.id.iv_back)!!
        ivShare = findViewById<ImageView>(R.id.iv_share)!!
        val rlSelfieContest = findViewById<RelativeLayout>(R.id.rl_selfie_contest)
        tvChangeLabel = findViewById<TextView>(R.id.tv_change_label)!!
        ivChangeRefresh = findViewById<ImageView>(R.id.iv_change_refresh)!!
        flBottomMenu = findViewById<FrameLayout>(R.id.fl_bottom_menu)!!
        tvUserName.text = UserManager.getInstance().currentUser.userName
        //屏幕较高时调整边距
        if (DisplayUtils.getScreenHeight(this) > 1280) {
            // Each params object is cast to MarginLayoutParams, changed and assigned back, so the
            // view requests a new layout with the larger dp margins.
            var layoutParams = rlTopTitle.getLayoutParams() as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DisplayUtils.dpToPx(this, 48f)
            rlTopTitle.layoutParams = layoutParams
            layoutParams = viewLeftFrame.getLayoutParams() as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DisplayUtils.dpToPx(this, 24f)
            viewLeftFrame.layoutParams = layoutParams
            layoutParams = viewRightFrame.getLayoutParams() as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DisplayUtils.dpToPx(this, 24f)
            viewRightFrame.layoutParams = layoutParams
            layoutParams = flBottomMenu.getLayoutParams() as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DisplayUtils.dpToPx(this, 68f)
            flBottomMenu.layoutParams = layoutParams
            var labelParams = tvWinnerLabel.layoutParams as ViewGroup.MarginLayoutParams
            labelParams.topMargin = DisplayUtils.dpToPx(this, 24f)
            labelParams.bottomMargin = DisplayUtils.dpToPx(this, 24f)
            tvWinnerLabel.layoutParams = labelParams

        }

        // The frame heights are copied from the info blocks only after layout, because before the
        // first layout pass those views report a height of 0.
        DisplayUtils.postLayout(object : Runnable {
            override fun run() {
                val layoutParams = viewLeftFrame.layoutParams
                layoutParams.height = rlUserInfo.height
                viewLeftFrame.layoutParams = layoutParams
                val layoutParams1 = viewRightFrame.layoutParams
                layoutParams1.height = rlTargetInfo.height
                viewRightFrame.layoutParams = layoutParams1
            }
        })
        setupWindow()
        bindClickListeners()
        isWindowTranslucent()
    }

    /**
     * The gallery returns with 4098 and the camera with 4100; both are handled in
     * onActivityResult.
     */
    private fun pickImageFromGallery() {
        ActivityUtils.pickImage(this, 4098)
    }

    private fun openCamera() {
        ChallengeLauncher.openCameraFromPkface(this, 4100)
    }

    /**
     * Countdown state: one Runnable created lazily, the Handler from setupWindow, and the seconds
     * left, which drop by one per tick.
     */
    private var countdownTask: Runnable? = null
    private var handler: Handler? = null
    private var countdownSeconds: Long = 0

    /**
     * Runs the countdown at one tick per second. Each tick first decrements, then updates the
     * status text, reposts itself while seconds remain, and asks the presenter to refresh when the
     * count reaches exactly 0. Example: 3 seconds gives ticks at 1 s (2 left), 2 s (1 left) and 3
     * s (0, refresh). A start value of 0 or less goes negative and stops without a refresh.
     */
    private fun startCountdown() {
        if (countdownTask == null) {
            countdownTask = object : Runnable {
                override fun run() {
                    countdownSeconds--
                    if (ringTimesLeft >= 0) {
                        tvDatingStatus.text = String.format(DisplayUtils.getStringRes(PushConfig.appContext, R.string.sc_text_ring_entrance_ring_times_left),
                                ringTimesLeft, ChatUtils.formatDuration(countdownSeconds))
                    }
                    if (countdownSeconds > 0) {
                        if (countdownTask != null) {
                            handler!!.postDelayed(countdownTask!!, 1000L)
                        }
                    } else if (countdownSeconds == 0L) {
                        presenter.refreshFacePKInfo()
                    }
                }
            }
        }

        // Removing before posting keeps only one tick chain alive when showPkTimeInfo is called
        // again before the last chain ended. handler!! needs setupWindow to have run.
        handler!!.removeCallbacks(countdownTask!!)
        handler!!.postDelayed(countdownTask!!, 1000L)
    }

    override fun onDestroy() {
        // Removes the pending tick so it cannot touch the views or the presenter after
        // destruction.
        countdownTask?.let { handler?.removeCallbacks(it) }
        super.onDestroy()
    }

    /**
     * Moves the back button down by the cutout's height so it sits below the notch; nothing
     * changes when there is no cutout or no rect.
     */
    override fun onCutoutResult(info: Boolean, rect: Rect?, point: Rect?) {
        super.onCutoutResult(info, rect, point)
        if (info && rect != null) {
            // 有刘海屏,将返回按钮适配到刘海屏上
            val layoutParams = ivBack.getLayoutParams() as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = rect.height()
            ivBack.layoutParams = layoutParams
        }
    }

    /**
     * Restarts the countdown from the given seconds; a pending tick is replaced, not added to.
     */
    override fun showPkTimeInfo(timeLeft: Long, ringTimes: Int) {
        countdownSeconds = timeLeft
        ringTimesLeft = ringTimes
        startCountdown()
    }

    /**
     * Loads the target image the same way as the user image: at 300x300, into both views, with a
     * placeholder on failure. The name is set at once, before the image arrives.
     */
    override fun showTarget(tagetUser: TargetUser) {
        val bitmapLoader = GlideBitmapLoader.create(PushConfig.appContext)
        bitmapLoader.setUrl(tagetUser.headImg)
        bitmapLoader.setScale(BitmapServerUtil.Scale.C_300_300)
        bitmapLoader.setCallback(object : GlideBitmapLoader.LoadCallback {
            override fun onResourceReady(resource: Bitmap, url: String) {
                ivPkTargetImage.setImageBitmap(resource)
                ivPkTargetImageInCalculating.setImageBitmap(resource)
            }

            override fun onLoadFailed() {
                ivPkTargetImage.setImageResource(R.drawable.sc_image_default_place_hold_100)
                ivPkTargetImageInCalculating.setImageResource(R.drawable.sc_image_default_place_hold_100)
            }
        })
        bitmapLoader.load()
        tvPkTargetName.text = tagetUser.userName
    }

    /**
     * Handles both photo sources. 4100 (camera) also carries a sticker_id extra, while 4098
     * (gallery) uploads with an empty sticker id. Each resolves the Uri to a file path, loads a
     * bitmap with 960x960 bounds, saves it as JPEG and uploads the saved path. A missing path or a
     * failed save shows a toast and stops, and a null bitmap ends without any message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var stickerId: String? = null
        var pickBitmap: Bitmap?
        if (requestCode == 4100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.data
                stickerId = data.getStringExtra("sticker_id")
                val pickupImagePath = FileUtils.getPathFromUri(this, uri)
                if (pickupImagePath.isNullOrEmpty()) {
                    showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
                    return
                }
                pickedBitmap = BitmapUtils.loadScaledBitmap(pickupImagePath, 960, 960)
                pickBitmap = pickedBitmap
                if (pickBitmap != null) {
                    val savedPath = ImageFileHelper.saveJpeg(pickBitmap)
                    if (savedPath.isNullOrEmpty()) {
                        showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
                        return
                    }
                    // The picked bitmap is shown in both the main and the calculating image views
                    // before the upload starts.
                    ivUserImage.setImageBitmap(pickedBitmap)
                    ivUserImageInCalculating.setImageBitmap(pickedBitmap)
                    presenter.uploadImage(savedPath, stickerId)
                }
            }
        } else if (requestCode == 4098) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val pickupImagePath = FileUtils.getPathFromUri(this, data.data)
                if (pickupImagePath.isNullOrEmpty()) {
                    showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
                    return
                }
                pickedBitmap = BitmapUtils.loadScaledBitmap(pickupImagePath, 960, 960)
                pickBitmap = pickedBitmap
                if (pickBitmap != null) {
                    val savedPath = ImageFileHelper.saveJpeg(pickBitmap)
                    if (savedPath.isNullOrEmpty()) {
                        showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
                        return
                    }
                    ivUserImage.setImageBitmap(pickedBitmap)
                    ivUserImageInCalculating.setImageBitmap(pickedBitmap)
                    presenter.uploadImage(savedPath, "")
                }
            }
        }
    }

    /**
     * Needs userBitmap for the poster, so the share button does nothing until the Glide load has
     * succeeded. The poster is drawn on the click's main thread before ScShareActivity opens.
     */
    private fun shareResult() {
        if (userBitmap == null) {
            return
        }

        val bundleInfo = ScShareActivity.ActivityBundleInfo()
        bundleInfo.title = DisplayUtils.getStringRes(this, R.string.snap_chat_selfie_contest_result_share)
        bundleInfo.appLink = PackageInfo.formatWithPackage("https://play.google.com/store/apps/details?id=%s&referrer=utm_source=ativityshare")
        bundleInfo.imageUri = createSharePosterPath()
        bundleInfo.from = "game"
        bundleInfo.showGetCoins = false
        ActivityNavigator.startActivity(this, ScShareActivity::class.java, bundleInfo)
    }

    /**
     * Draws the share poster onto a new bitmap the size of the background and returns the path of
     * the saved JPEG. Every position and size is given in units of a 360-wide design and
     * multiplied by swRatio. Example: a 1080 px background gives a swRatio of 3, so the user image
     * is drawn at 432x648 at (324, 588).
     */
    private fun createSharePosterPath(): String {
        // These casts require each resource to be a bitmap drawable; any other drawable type
        // throws ClassCastException.
        val backgroundDrawable = (ContextCompat.getDrawable(this, R.drawable.sc_background_share_pk) as BitmapDrawable)
        val backgroundBitmap = backgroundDrawable.bitmap

        val config = Bitmap.Config.ARGB_8888
        val bitmap = Bitmap.createBitmap(backgroundBitmap.width, backgroundBitmap.height, config)
        // 创建Canvas
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(backgroundBitmap, 0f, 0f, null)

        // 设计稿宽度为360
        val swRatio = backgroundBitmap.width.toFloat() / 360
        //icon
        var left = 16 * swRatio
        var top = 24 * swRatio
        val iconDrawable = (ContextCompat.getDrawable(this, R.drawable.sc_sweet_snap_lite_logo_text) as BitmapDrawable)
        val iconBitmap = iconDrawable.bitmap
        canvas.drawBitmap(iconBitmap, left, top, null)

        //user image
        var initWidth = userBitmap!!.width
        var initHeight = userBitmap!!.height
        val userImageMatrix = Matrix()
        // Scales each axis on its own to exactly 144x216 design units, so the source's aspect
        // ratio is not kept.
        userImageMatrix.postScale(144 * swRatio / initWidth, 216 * swRatio / initHeight)
        // userBitmap is replaced by the scaled copy, so a later share scales from that copy.
        userBitmap = Bitmap.createBitmap(userBitmap!!, 0, 0, initWidth, initHeight, userImageMatrix, true)
        left = 108 * swRatio
        top = 196 * swRatio
        canvas.drawBitmap(userBitmap!!, left, top, null)

        //tag icon
        if (ivTagIcon.getVisibility() == View.VISIBLE) {
            val drawable = ivTagIcon.getDrawable() as BitmapDrawable
            val tagBitmap = drawable.bitmap
            initWidth = tagBitmap.width
            initHeight = tagBitmap.height
            val tagSize = 58 * swRatio
            val tagInfoMatrix = Matrix()
            tagInfoMatrix.postScale(tagSize / initWidth, tagSize / initHeight)
            left = 194 * swRatio
            top = 196 * swRatio
            val scaledTagBitmap = Bitmap.createBitmap(tagBitmap, 0, 0, initWidth, initHeight, tagInfoMatrix, true)
            canvas.drawBitmap(scaledTagBitmap, left, top, null)
        }

        //first title
        val title = ContextCompat.getDrawable(this, R.drawable.sc_title_share_pk_result) as BitmapDrawable
        val titleBitmap = title.bitmap

        initWidth = titleBitmap.width
        initHeight = titleBitmap.height
        val titleMatrix = Matrix()
        left = 40 * swRatio
        top = 68 * swRatio
        // The title image is stretched to 280x128 design units at (40, 68), above the user image.
        titleMatrix.postScale(280 * swRatio / initWidth, 128 * swRatio / initHeight)
        var partBitmap = Bitmap.createBitmap(titleBitmap, 0, 0, initWidth, initHeight, titleMatrix, true)
        canvas.drawBitmap(partBitmap, left, top, null)

        //result rate & score
        partBitmap = ScreenShotUtils.viewToBitmap(findViewById<LinearLayout>(R.id.ll_result_pk_text))
        initWidth = partBitmap.width
        initHeight = partBitmap.height
        val resultMatrix = Matrix()
        left = 24 * swRatio
        top = 438 * swRatio
        resultMatrix.postScale(312 * swRatio / initWidth, 92 * swRatio / initHeight)
        partBitmap = Bitmap.createBitmap(partBitmap, 0, 0, initWidth, initHeight, resultMatrix, true)
        canvas.drawBitmap(partBitmap, left, top, null)

        //dna test
        val dnaDrawable = ContextCompat.getDrawable(this, R.drawable.sc_icon_share_dna_test) as BitmapDrawable
        partBitmap = dnaDrawable.bitmap

        initWidth = partBitmap.width
        initHeight = partBitmap.height
        val dnaMatrix = Matrix()
        left = 80 * swRatio
        top = 560 * swRatio
        // The badge is stretched to 200x56 design units at (80, 560), the lowest element drawn.
        dnaMatrix.postScale(200 * swRatio / initWidth, 56 * swRatio / initHeight)
        partBitmap = Bitmap.createBitmap(partBitmap, 0, 0, initWidth, initHeight, dnaMatrix, true)
        canvas.drawBitmap(partBitmap, left, top, null)

        canvas.save()

        // The returned path becomes the share screen's imageUri.
        return ImageFileHelper.saveJpeg(bitmap)
    }

    /**
     * Holds the last bitmap loaded in onActivityResult.
     */
    private var pickedBitmap: Bitmap? = null

    /**
     * Set by the first back press that shows the share-picture dialog.
     */
    private var swipeDialogShown: Boolean = false

    /**
     * 展示权限提醒。
     */
    private fun showPermissionDialog(content: String, permission: String, requestCode: Int) {
        // The deny button does nothing through NoOpClickListener, and the allow button requests
        // the permission with the given code, which onRequestPermissionsResult matches.
        val builder = DialogHelper.showAlertBaseDialog(this, getString(R.string.sc_dialog_request_permission_title),
                content, getString(R.string.sc_dialog_request_permission_button_deny),
                getString(R.string.sc_dialog_request_permission_button_allow),
                NoOpClickListener,
                DialogInterface.OnClickListener { _, _ -> PermissionUtils.requestPermission(this, permission, requestCode) })
        builder.setCancelable(false)
    }

    /**
     * Does nothing when the activity is finishing. Otherwise it shows the loading dialog in both
     * states, creating it once and reusing it. While uploading, the first back key press dismisses
     * the dialog and finishes the activity; when not uploading, NoOpKeyListener leaves key
     * handling to the dialog.
     */
    override fun setUploading(uploading: Boolean) {
        if (isFinishing) {
            return
        }

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        if (uploading) {
            loadingDialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    // repeatCount 0 limits the action to the first press and ignores auto-repeat;
                    // returning false lets the dialog's own back handling run as well.
                    if (event!!.keyCode == KeyEvent.KEYCODE_BACK
                            && event.action == KeyEvent.ACTION_DOWN
                            && event.repeatCount == 0) {
                        if (loadingDialog!!.isShowing) {
                            loadingDialog!!.dismiss()
                            finish()
                        }
                    }
                    return false
                }
            })
        } else {
            loadingDialog!!.setOnKeyListener(NoOpKeyListener)
        }

        loadingDialog!!.show()
    }

    override fun dismissLoading() {
        // Skipped while finishing, matching setUploading; a dialog that was never created is
        // simply ignored by the safe call.
        if (isFinishing) {
            return
        }

        loadingDialog?.dismiss()
    }

    /**
     * Starts the calculating animation now and fills the progress bars at 3000 ms, before
     * showResultPage runs at 4300 ms.
     */
    override fun showPkResult(result: FacePKResult) {
        playCalculateAnimation(result)
        DisplayUtils.postDelayed(object : Runnable {
            override fun run() {
                fillProgressBars(result)
            }
        }, 3000L)
    }

    /** 事件统计中公共信息参数  */
    private val eventParams = HashMap<String, String>()


}
