/*
 * Walks the user through a one- or two-page pager that completes the profile after a sticker is
 * made, then opens the result screen matching where the sticker came from. setLayout reads the
 * "from", "imagePath" and "sticker_id" extras, builds the selfie fragment and, only when
 * UserManager reports gender or age missing, the gender fragment, and saves a join event.
 * initViews sets the pager adapter from that list and calls setupWindow, which wires the step
 * callbacks: the first step moves to page 1 or straight to the result screen, and the second step
 * goes to the result screen. The result screen's reply is passed up through setResult, and the
 * back key steps back through pages before showing a one-time share dialog.
 */
package com.cydelor.challenge.sticker

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.base.BaseFragment
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.dnatesting.GenderAgeFragment
import com.cydelor.challenge.dnatesting.SelfieNameFragment
import com.cydelor.challenge.database.UserEventTable
import com.cydelor.challenge.snap.CaseFragmentPagerAdapter
import com.cydelor.challenge.snap.StepDoneCallback
import com.cydelor.challenge.snap.Listener
import com.cydelor.challenge.user.UserBaseInfo
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.widget.ScrollableViewPager
import com.cydelor.common.utils.DisplayUtils

class StickerCompleteActivity : BaseActivity<BaseActivityInfo>() {

    companion object {
        private const val TAG_REQ_CAMERA = 0x1007
        private const val TAKE_PHOTO_REQ_CODE = 0x1003
        private const val RESULT_R2S_REQ_CODE = 100
        private const val STICKER_FROM_BOLLYWOOD = 3
        /**
         * The "from" extra picks the result screen and background; setLayout falls back to
         * STICKER_FROM_BOLLYWOOD.
         */
        private const val STICKER_FROM_CROWN = 4
    }

    private lateinit var mLayoutTitleBar: View
    private lateinit var mIvBackground: ImageView
    private lateinit var mIvBack: ImageView
    private lateinit var mViewPager: ScrollableViewPager
    private lateinit var mHeadImageFragment: SelfieNameFragment
    private lateinit var mGenderEditFragment: GenderAgeFragment
    private var userInfo: UserBaseInfo? = null
    private var fromType: Int = 0
    /**
     * Set on the first back press that reaches the share dialog; later presses fall through to
     * super.onBackPressed.
     */
    private var exitDialogShown = false

    /**
     * Index 0 is always the selfie fragment, and index 1 is the gender fragment only when it was
     * added; the adapter and onBackPressed both index this list.
     */
    private val fragments = ArrayList<BaseFragment>()
    private var imagePath = ""
    private var stickerId = ""

    private fun setupWindow() {
        mIvBack.setOnClickListener { onBackPressed() }

        // With two pages (for example age missing) the first step's done moves to page 1; with one
        // page it opens the result screen at once.
        mHeadImageFragment.setShareListener(object : StepDoneCallback {
            override fun onDone() {
                val adapter = mViewPager.adapter
                if (adapter != null && adapter.count == 2) {
                    mViewPager.currentItem = 1
                } else {
                    resetScreenOrientation()
                }
            }
        })
        mGenderEditFragment.setSnapListener(object : StepDoneCallback {
            override fun onDone() {
                resetScreenOrientation()
            }
        })
        // The selfie step's camera request comes back as TAKE_PHOTO_REQ_CODE and is handed to
        // onStickerPicked in onActivityResult.
        mHeadImageFragment.setSnapListener(object : Listener {
            override fun onDone() {
                isWindowTranslucent()
            }
        })

    }

    /**
     * Any fromType other than crown or bollywood opens nothing, and the page stays as it is.
     */
    private fun resetScreenOrientation() {
        when (fromType) {
            STICKER_FROM_CROWN -> {
                StickerCrownResultActivity.start(this, imagePath, stickerId, RESULT_R2S_REQ_CODE)
            }
            STICKER_FROM_BOLLYWOOD -> {
                StickerBollywoodResultActivity.start(this, imagePath, RESULT_R2S_REQ_CODE)
            }
        }
    }

    private fun isWindowTranslucent() {
        ChallengeLauncher.openCameraFromProfile(this, TAKE_PHOTO_REQ_CODE)
    }

    override fun setLayout() {
        setContentView(R.layout.sc_activity_sticker_complete)

        fromType = intent.getIntExtra("from", STICKER_FROM_BOLLYWOOD)
        imagePath = intent.getStringExtra("imagePath") ?: ""
        stickerId = intent.getStringExtra("sticker_id") ?: ""
        userInfo = UserManager.getInstance().getCurrentUser()

        mHeadImageFragment = SelfieNameFragment.create(fromType)
        mHeadImageFragment.setStickerId(stickerId)
        mHeadImageFragment.setImagePath(imagePath)
        mGenderEditFragment = GenderAgeFragment.newInstance(fromType)

        fragments.add(mHeadImageFragment as BaseFragment)
        if (UserManager.isGenderOrAgeMissing(userInfo)) {
            fragments.add(mGenderEditFragment as BaseFragment)
        }

        if (fromType == STICKER_FROM_BOLLYWOOD) {
            // The uid is read from getCurrentUser again here rather than from userInfo.
            UserEventTable.saveEvent(UserManager.getInstance().getCurrentUser().uid, "join_stickers_india")
        } else {
            UserEventTable.saveEvent(UserManager.getInstance().getCurrentUser().uid, "join_stickers_normal")
        }
    }

    override fun initViews() {
        mIvBackground = findViewById<ImageView>(R.id.iv_sticker_bg)!!
        mLayoutTitleBar = findViewById<View>(R.id.layout_title_bar)!!
        mIvBack = findViewById<ImageView>(R.id.iv_title_bar_left)!!
        mViewPager = findViewById<ScrollableViewPager>(R.id.vp_container)!!

        // fix title bar top margin
        val lp = mLayoutTitleBar.layoutParams as ViewGroup.MarginLayoutParams
        // Status bar height is the default margin until onCutoutResult replaces it with the notch
        // height.
        lp.topMargin = DisplayUtils.getStatusBarHeight(this)
        mLayoutTitleBar.layoutParams = lp

        mIvBack.visibility = View.VISIBLE
        mIvBack.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white)
        // The adapter is built from the list filled in setLayout, so setLayout must run before
        // initViews.
        mViewPager.adapter = CaseFragmentPagerAdapter(supportFragmentManager, fragments)
        // Any other fromType keeps whatever background the layout sets.
        if (fromType == STICKER_FROM_BOLLYWOOD) {
            mIvBackground.setBackgroundResource(R.drawable.sc_pic_stikcer_bollywood_bg)
        } else if (fromType == STICKER_FROM_CROWN) {
            mIvBackground.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.sc_gradient_sticker_crown_bg))
        }
        setupWindow()
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //重拍返回
        when (requestCode) {
            // RESULT_OK closes this page; anything else jumps back to page 0 without animation.
            TAG_REQ_CAMERA -> {
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                } else {
                    mViewPager.setCurrentItem(0, false)
                }
            }
            TAKE_PHOTO_REQ_CODE ->
                mHeadImageFragment.onStickerPicked(resultCode, data)
            // Only RESULT_OK with data sets a result here, carrying "has_joined" and the forwarded
            // "play_again"; the page closes in every case.
            RESULT_R2S_REQ_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val intent = Intent()
                    intent.putExtra("has_joined", true)
                    intent.putExtra("play_again", data.getBooleanExtra("play_again", false))
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
        }
    }

    override fun onCutoutResult(hasCutout: Boolean, rectNotch: Rect?, screenSize: Rect?) {
        super.onCutoutResult(hasCutout, rectNotch, screenSize)
        rectNotch?.run {
            val lp = mLayoutTitleBar.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = height()
            mLayoutTitleBar.layoutParams = lp
        }
    }

    override fun onBackPressed() {
        // A current page whose isPreloadEnabled is true swallows the back key. Otherwise page 1 of
        // 2 goes back to page 0, and a press on page 0 shows the share dialog once; each of its
        // two buttons sets RESULT_OK with "need_share" false or true and finishes.
        var currentItem = mViewPager.currentItem
        if (currentItem >= 0 && currentItem < fragments.size) {
            val fragment = fragments[currentItem]
            if (fragment.isPreloadEnabled()) {
                return
            }
            if (currentItem > 0) {
                // The prefix decrement passes the earlier page, so page 1 becomes 0.
                mViewPager.setCurrentItem(--currentItem)
                return
            }
        }
        if (!exitDialogShown) {
            exitDialogShown = true
            DialogHelper.showSharePictureDialog(this, imagePath, View.OnClickListener {
                val intent = Intent()
                intent.putExtra("need_share", false)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }, View.OnClickListener {
                val intent = Intent()
                intent.putExtra("need_share", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            })
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
