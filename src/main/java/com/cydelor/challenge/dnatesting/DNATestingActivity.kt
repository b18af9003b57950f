/*
 * Runs a multi-step DNA test flow in a pager that cannot be swiped, with a looping video playing
 * in the background. The steps are an intro page, a selfie/name page, an optional gender/age page
 * and a checking page. Each fragment reports completion through a callback that setupWindow wires
 * up, and that callback moves the pager or starts the next piece of work. The checking step's
 * result is passed to DNAResultActivity, and what that activity returns decides whether this
 * screen closes or restarts at page 0. loadFragments must build the fragments before any listener
 * is attached.
 */
package com.cydelor.challenge.dnatesting

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.base.BaseFragment
import com.cydelor.challenge.bean.FortuneResult
import com.cydelor.challenge.config.ChallengeConfig
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.snap.CaseFragmentPagerAdapter
import com.cydelor.challenge.snap.StepDoneCallback
import com.cydelor.challenge.snap.Listener
import com.cydelor.challenge.widget.ScrollableViewPager
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.LogUtils

class DNATestingActivity : BaseActivity<BaseActivityInfo>() {
    /**
     * The four lateinit fragments are created in loadFragments, so touching them before initViews
     * runs throws.
     */
    private lateinit var startFragment: DnaTestingFragment
    private lateinit var headImageFragment: SelfieNameFragment
    private lateinit var genderEditFragment: GenderAgeFragment
    private lateinit var checkingFragment: DnaCheckingFragment
    /**
     * Holds the pages in display order. The gender page is present only in some runs, so this list
     * has either three or four entries, and the position of the checking page depends on which.
     */
    private val fragments = ArrayList<BaseFragment>()
    private lateinit var videoView: VideoView
    private lateinit var layoutTitleBar: View
    private lateinit var ivBack: ImageView
    private lateinit var viewPager: ScrollableViewPager
    /**
     * A single map reused for every tracking call; each call clears it first so keys from an
     * earlier event don't leak into the next one.
     */
    private val eventParams = HashMap<String, String>()

    /**
     * Sets up navigation between steps. Every callback sets currentItem directly, because swiping
     * is turned off in initViews.
     */
    private fun setupWindow() {
        ivBack.setOnClickListener { onBackPressed() }
        startFragment.snapListener = object : StepDoneCallback {
            override fun onDone() {
                eventParams.clear()
                eventParams["type"] = "dna_test"
                eventParams["click"] = "join"
                ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams)
                viewPager.currentItem = 1
            }
        }
        headImageFragment.attachShareListener(object : StepDoneCallback {
            override fun onDone() {
                // With four pages, page 2 is the gender page; otherwise it is the checking page
                if (viewPager.adapter != null && viewPager.adapter!!.count == 4) {
                    viewPager.currentItem = 2
                } else {
                    viewPager.currentItem = 2
                    // The avatar path must be set before startChecking so that the checking page
                    // works on the selected image.
                    checkingFragment.avatarPath = headImageFragment.getImagePath()
                    checkingFragment.startChecking()
                    ChallengeConfig.markDnaTestingJoined(this@DNATestingActivity)
                }
            }
        })

        headImageFragment.attachSnapListener(object : Listener {
            override fun onDone() {
                startPhotoPicker()
            }
        })

        // Only reached when the gender page was added, so the checking page sits at index 3.
        genderEditFragment.setSnapListener(object:StepDoneCallback{
            override fun onDone() {
                viewPager.currentItem = 3
                checkingFragment.avatarPath = headImageFragment.getImagePath()
                checkingFragment.startChecking()
                ChallengeConfig.markDnaTestingJoined(this@DNATestingActivity)
            }
        })

        checkingFragment.snapListener = object : StepDoneCallback {
            override fun onDone() {
                // Relies on the checking fragment having stored its fortuneResult before it calls
                // onDone.
                val result = checkingFragment.fortuneResult!!
                startResultActivity(result, headImageFragment.getImagePath())
            }
        }

        // Looping is set on each prepare, so it is reapplied every time onStart loads the URI
        // again.
        videoView.setOnPreparedListener(LoopingPreparedListener)
    }

    private object LoopingPreparedListener : MediaPlayer.OnPreparedListener{
        override fun onPrepared(mp: MediaPlayer?) {
            mp!!.isLooping = true
        }
    }

    /**
     * Reads the optional image path and sticker id from the launching intent and passes them to
     * the selfie page. Empty or missing extras are skipped.
     */
    private fun loadFragments() {
        val path = intent.getStringExtra(IMAGE_PATH)
        val stickerId = intent.getStringExtra("sticker_id")
        startFragment = DnaTestingFragment()
        headImageFragment = SelfieNameFragment.create(1)
        genderEditFragment = GenderAgeFragment.newInstance(1)
        checkingFragment = DnaCheckingFragment()

        if (!TextUtils.isEmpty(path)) {
            headImageFragment.setImagePath(path!!)
        }
        if (!TextUtils.isEmpty(stickerId)) {
            headImageFragment.setStickerId(stickerId!!)
        }

        fragments.add(startFragment)
        fragments.add(headImageFragment)
        // The gender page is added when the user manager reports that user info is needed, or when
        // this device has not yet joined the DNA test. Otherwise the flow has three pages and the
        // checking page moves to index 2.
        if (UserManager.getInstance().needsUserInfo() || !ChallengeConfig.hasJoinedDnaTesting(this@DNATestingActivity)) {
            fragments.add(genderEditFragment)
        }
        fragments.add(checkingFragment)
    }

    /**
     * Starts the background video from the raw resource. onStart also calls start when the video
     * is not playing, so the video can be started twice during launch.
     */
    private fun isWindowTranslucent() {
        val uri = Uri.parse("android.resource://" + packageName + "/raw/sc_dna_testing_bg")
        videoView.setVideoURI(uri)
        videoView.start()
    }

    private fun startPhotoPicker() {
        ChallengeLauncher.openCameraFromProfile(this@DNATestingActivity, TAKE_PHOTO)
    }

    override fun initData() {
    }

    /**
     * loadFragments runs first because the adapter and setupWindow both read the fragments it
     * creates.
     */
    override fun initViews() {
        loadFragments()
        videoView = findViewById<VideoView>(R.id.vv_dna_bg)!!
        layoutTitleBar = findViewById<View>(R.id.layout_title_bar)!!
        ivBack = findViewById<ImageView>(R.id.iv_title_bar_left)!!
        viewPager = findViewById<ScrollableViewPager>(R.id.vp_dna_testing)!!

        val params = layoutTitleBar.layoutParams as ViewGroup.MarginLayoutParams
        // Moves the title bar below the status bar. onCutoutResult may replace this margin later.
        params.topMargin = DisplayUtils.getStatusBarHeight(this)
        layoutTitleBar.layoutParams = params

        ivBack.visibility = View.VISIBLE
        ivBack.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white)

        viewPager.setScrollEnable(false)
        // There are at most four pages, so a limit of 3 keeps every page alive from any position,
        // and the state of earlier steps is kept while the user moves back and forth.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = CaseFragmentPagerAdapter(supportFragmentManager, fragments)
        setupWindow()
        isWindowTranslucent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the result activity returns OK, this screen closes. Any other result code,
        // including a cancel, sends the user back to the intro without animation.
        if (requestCode == RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            } else {
                viewPager.setCurrentItem(0, false)
            }
        } else if (requestCode == TAKE_PHOTO) {
            // The picker result is passed on whatever its result code; the selfie fragment
            // interprets it.
            headImageFragment.onStickerPicked(resultCode, data)
        }
    }

    /**
     * When the current page reports isPreloadEnabled, back is swallowed entirely. On any later
     * page, back steps one page toward the start. Only on page 0, or when the position is out of
     * range, is the back event tracked and the activity closed.
     */
    override fun onBackPressed() {
        val position = viewPager.currentItem
        if (position >= 0 && position < fragments.size) {
            val fragment = fragments[position]
            if (fragment.isPreloadEnabled()) {
                return
            }
            if (position > 0) {
                viewPager.currentItem = position - 1
                return
            }
        }
        eventParams.clear()
        eventParams["type"] = "dna_test"
        eventParams["click"] = "back"
        ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams)
        super.onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Drop saved fragment state so the pager builds its fragments anew
        savedInstanceState?.remove("android:support:fragments")
        super.onCreate(savedInstanceState)
    }

    /**
     * Stops and suspends playback to free the player while the screen is hidden; onStart resets
     * the URI and starts it again.
     */
    override fun onPause() {
        super.onPause()
        if (videoView.isPlaying) {
            videoView.currentPosition
            videoView.stopPlayback()
            videoView.suspend()
            LogUtils.logDebug("mVideoView", "1 stopPlayback")
        }
    }

    override fun onResume() {
        super.onResume()
        eventParams.clear()
        eventParams["type"] = "dna_test"

        ChallengeLauncher.trackEventWithMap("activity_join_page_show", eventParams)
    }

    /**
     * Checks isPlaying so that playback is not restarted if it is already running.
     */
    override fun onStart() {
        super.onStart()
        if (!videoView.isPlaying) {
            val uri = Uri.parse("android.resource://" + packageName + "/raw/sc_dna_testing_bg")
            videoView.setVideoURI(uri)
            videoView.start()
            LogUtils.logDebug("mVideoView", "1 start")

        }
    }

    override fun setLayout() {
        setContentView(R.layout.sc_activity_dna_testing)
    }

    /**
     * When a display cutout is reported, the title bar's top margin becomes the height of the left
     * cutout rect, replacing the status-bar height set in initViews.
     */
    override fun onCutoutResult(cutoutSupport: Boolean, left: Rect?, right: Rect?) {
        super.onCutoutResult(cutoutSupport, left, right)
        if (left != null) {
            val marginLayoutParams = layoutTitleBar.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.topMargin = left.height()
            layoutTitleBar.layoutParams = marginLayoutParams
        }
    }

    private fun startResultActivity(result: FortuneResult, path: String?) {
        val intent = Intent(this, DNAResultActivity::class.java)
        intent.putExtra("fortune_result", result)
        intent.putExtra(IMAGE_PATH, path)
        startActivityForResult(intent, RESULT)
    }

    companion object {
        const val IMAGE_PATH = "imagePath"
        /**
         * Request codes that onActivityResult uses to tell the camera/sticker result apart from
         * the DNAResultActivity result.
         */
        private const val TAKE_PHOTO = 4099
        const val RESULT = 4103
    }


}
