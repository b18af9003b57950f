/*
 * Runs a timed, multi-player money-tree shaking round on a landing screen that can first route the
 * user through profile pages in a view pager. The join button, the profile-page callbacks and the
 * guide dialog all end in resetScreenOrientation, which marks the round as running, joins a room
 * through the presenter and shows the match dialog. Presenter callbacks (onRoomJoined,
 * onRoomClosed, onScoreChanged, showResultDialog) move the screen on, and the handler drives a
 * ready countdown, the five-second shake and the end of the round from posted messages. onReset
 * returns everything to the landing state and clears the presenter's per-round state, so every
 * exit path from a round calls it.
 */
package com.cydelor.challenge.moneytree

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.base.ActivityNavigator
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.base.BaseFragment
import com.cydelor.challenge.base.WebViewActivity
import com.cydelor.challenge.chat.FriendListActivity
import com.cydelor.challenge.config.ChallengeConfig
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.database.UserEventTable
import com.cydelor.challenge.dnatesting.GenderAgeFragment
import com.cydelor.challenge.dnatesting.SelfieNameFragment
import com.cydelor.challenge.snap.CaseFragmentPagerAdapter
import com.cydelor.challenge.snap.StepDoneCallback
import com.cydelor.challenge.snap.Listener
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.NetworkUtils
import com.cydelor.challenge.util.PackageInfo
import com.cydelor.challenge.util.SubscriptionBanners
import com.cydelor.challenge.widget.CircleImageView
import com.cydelor.challenge.widget.CurveTextView
import com.cydelor.challenge.widget.ScrollableViewPager
import com.cydelor.challenge.widget.dialog.LoadingDialog
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.LogUtils
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.bitmap.BitmapServerUtil
import com.cydelor.common.utils.glide.GlideBitmapLoader
import com.cydelor.login.LoginFacade
import com.cydelor.login.server.LoginResultModel
import com.cydelor.login.thirdLogin.ThirdLoginListener
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart

class MoneyTreeActivity : BaseActivity<MoneyTreeActivity.ActivityBundleInfo>(), MoneyTreeListener {
    /**
     * Ready-countdown step counter; GAME_STATE_INIT sets it to 1 and each GAME_STATE_READY message
     * adds one until it reaches 4.
     */
    private var readyCount: Int = 0

    /**
     * True from resetScreenOrientation until the round is abandoned or onReset runs; onRoomJoined
     * and delayed runnables ignore room events while it is false.
     */
    private var shaking: Boolean = false
    /**
     * Makes onRoomClosed run once per round; cleared again by resetScreenOrientation and onReset.
     */
    private var readyShown: Boolean = false

    private var shakeDialog: MoneyTreeMatchDialog? = null
    private var resultDialog: MoneyTreeResultDialog? = null
    private var loadingDialog: LoadingDialog? = null
    private var moneyTreeGuideDialog: MoneyTreeGuideDialog? = null

    /**
     * Pager pages; setupWindow only ever adds the gender/age page, so the list holds zero or one
     * entry, and an empty list means the join button skips straight to the guide or the room.
     */
    private var fragments = ArrayList<BaseFragment>()
    private lateinit var mViewPager: ScrollableViewPager
    private lateinit var mHeadImageFragment: SelfieNameFragment
    private lateinit var mGenderEditFragment: GenderAgeFragment

    private lateinit var ivBack: ImageView
    private lateinit var ivRank: ImageView
    private lateinit var tvShakeScore: TextView
    private lateinit var ivMoneyTreeTitle: ImageView
    private lateinit var lottieMoney: LottieAnimationView
    private lateinit var tvShakeBtn: TextView
    private lateinit var lottieMoneyTree: LottieAnimationView
    private lateinit var tvBattleHistory: TextView
    private lateinit var progressShakeMoneyTree: ProgressBar
    private lateinit var tvUserHistoryScore: TextView
    private lateinit var tvMateHistoryScore: TextView
    private lateinit var tvCompetitorHistoryScore1: TextView
    private lateinit var tvCompetitorHistoryScore2: TextView
    private lateinit var tvReadyCountDownTimer: TextView
    private lateinit var llShakeCountDown: LinearLayout
    private lateinit var tvCountDownTimer: TextView
    private lateinit var ivUserAvatarInReady: CircleImageView
    private lateinit var ivMateAvatarInReady: CircleImageView
    private lateinit var ivCompetitorAvatar1InReady: CircleImageView
    private lateinit var ivCompetitorAvatar2InReady: CircleImageView
    private lateinit var rlReadyForPlay: RelativeLayout
    private lateinit var ivShakeMoble: ImageView // 摇动手机区
    private lateinit var tvRuleTitle: TextView
    private lateinit var tvIntroduceTitle: CurveTextView

    private lateinit var moneyTreePresenter: MoneyTreePresenter
    /**
     * One map reused by every tracking call, so each click handler clears it before filling its
     * own keys.
     */
    private val eventParams = HashMap<String, String>()
    /**
     * Holds the latest score reported with isSelf false; the countdown shows a fraction of it on
     * each frame.
     */
    private var pendingScore: Int? = 0
    /**
     * Kept so onDestroy can cancel a countdown that is still running.
     */
    private var shakeAnimator: ValueAnimator? = null

    private fun checkNetworkAvailable(): Boolean {
        // Returns whatever ClickUtils.isFastClick reports; checkShakeBlocked treats true as a
        // reason to stop.
        return ClickUtils.isFastClick()
    }

    /**
     * Returns true and shows the profile toast when the current user is flagged as underage, so
     * callers stop before joining or ranking.
     */
    private fun checkProfileIncomplete(): Boolean {
        if (UserManager.getInstance().isUnderage) {
            showLongToast(R.string.sc_toast_complete_profile_age)
            return true
        }
        return false
    }

    private fun checkShakeBlocked(): Boolean {
        // True when either check above fails; the fast-click check runs first, so the underage
        // toast is skipped when it already returns true.
        return checkNetworkAvailable() || checkProfileIncomplete()
    }

    private fun openHeadImagePicker() {
        ChallengeLauncher.openCameraFromProfile(this, REQ_HEAD_IMAGE_PICKER)
    }

    // 展示引导框，用户确定后再开始摇动
    private fun showGuideDialog() {
        // Hides the tree, rank, phone icon, countdown and score while the guide is up;
        // onGuideShown brings back only the tree and the phone icon.
        lottieMoneyTree.visibility = View.INVISIBLE
        ivRank.visibility = View.GONE
        ivShakeMoble.visibility = View.GONE
        llShakeCountDown.visibility = View.GONE
        tvShakeScore.visibility = View.GONE

        moneyTreeGuideDialog =
            MoneyTreeGuideDialog(this, object : MoneyTreeGuideDialog.GuideDialogListener {
                override fun onGuideShown() {
                    lottieMoneyTree.visibility = View.VISIBLE
                    ivShakeMoble.visibility = View.VISIBLE
                }

                override fun onGuideConfirmed() {
                    tvShakeScore.visibility = View.VISIBLE
                    llShakeCountDown.visibility = View.VISIBLE

                    // The same gates as the join button run again after confirmation; a failure
                    // resets the screen instead of leaving it half hidden.
                    if (checkShakeBlocked()) {
                        onReset()
                        return
                    }

                    // A true result from NetworkUtils.checkNetworkAndToast is treated as no
                    // network.
                    if (NetworkUtils.checkNetworkAndToast(this@MoneyTreeActivity)) {
                        onReset()
                        showLongToast(R.string.toast_network_error_and_retry)
                        return
                    }

                    resetScreenOrientation()
                }

                override fun onCancel() {
                    onReset()
                }
            })
        moneyTreeGuideDialog!!.show()
    }

    private fun startShakeCountdown() {
        // Counts progress down from 100 to 0 over 5000 ms, 20 units per second, so progress / 20
        // gives the whole seconds left: 100 shows "5 s", 60 shows "3 s", 19 shows "0 s".
        val animator = ValueAnimator.ofInt(PROGRESS_SHAKE_MAX, 0)
            .setDuration(COUNTDOWN_TIME_MS.toLong())
        shakeAnimator = animator
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation ->
            progressShakeMoneyTree.progress = animation.animatedValue as Int
            tvCountDownTimer.text = "${(progressShakeMoneyTree.progress / 20)} s"
            // Progress above 40 means more than two seconds remain; with pendingScore 50 this
            // shows 25 at progress 60 and 40 (50 × 0.8) at progress 30.
            tvShakeScore.text = getString(R.string.snap_chat_shake_money_tree_score) + when {
                // 剩余时间超过2秒时显示得分的一半
                progressShakeMoneyTree.progress > 40 -> pendingScore?.div(2).toString()
                // 否则显示得分的0.8倍
                else -> pendingScore?.times(0.8)?.toInt().toString()
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // Ending the animation hands the round over to the handler's GAME_STATE_END branch
                // 50 ms later.
                handler.sendEmptyMessageDelayed(GAME_STATE_END, 50L)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        // 3秒后主动上报摇动数据
        DisplayUtils.postDelayed(
            object : Runnable {
                override fun run() {
                    // The check keeps the report from reaching the presenter if the activity is
                    // destroyed within the three seconds.
                    if (ActivityUtils.isActivityDestroyed(this@MoneyTreeActivity)) return
                    moneyTreePresenter.reportShakeData()
                }
            }, 3000L
        )
        animator.start()
    }

    /**
     * Creates the two profile fragments once and adds the gender/age page only when the current
     * user lacks gender or age and the page is not yet listed. The pager check lets this run from
     * onCreate before initViews has bound the views.
     */
    fun setupWindow() {
        if (!::mHeadImageFragment.isInitialized) mHeadImageFragment = SelfieNameFragment.create(2)
        if (!::mGenderEditFragment.isInitialized) mGenderEditFragment = GenderAgeFragment.newInstance(2)
        val currentUser = UserManager.getInstance().currentUser
        if (UserManager.isGenderOrAgeMissing(currentUser) && !fragments.contains(mGenderEditFragment)) {
            fragments.add(mGenderEditFragment)
        }
        if (::mViewPager.isInitialized) mViewPager.adapter?.notifyDataSetChanged()
    }

    /**
     * Starts a round: sets shaking, clears readyShown, asks the presenter to join a room and shows
     * the match dialog, which is created once and reused for later rounds.
     */
    fun resetScreenOrientation() {
        shaking = true
        readyShown = false

        moneyTreePresenter.joinRoom()
        tvShakeScore.text = getString(R.string.snap_chat_shake_money_tree_score) + 0

        tvShakeBtn.visibility = View.GONE
        tvBattleHistory.visibility = View.GONE
        ivMoneyTreeTitle.visibility = View.INVISIBLE
        tvIntroduceTitle.visibility = View.GONE
        llShakeCountDown.visibility = View.VISIBLE
        tvShakeScore.visibility = View.VISIBLE

        if (shakeDialog == null) {
            shakeDialog =
                MoneyTreeMatchDialog(this, object : MoneyTreeMatchDialog.MatchListener {
                    // Leaving the match dialog this way abandons the round: it clears shaking,
                    // leaves the room and restores the landing screen.
                    override fun onDismiss() {
                        shaking = false
                        moneyTreePresenter.exitRoom()
                        onReset()
                    }
                })
            shakeDialog!!.setOnDismissListener {
                // A plain dismiss of the match dialog only reapplies immersive mode.
                shakeDialog!!.applyImmersiveMode()
            }
        }
        shakeDialog!!.show()
    }

    /**
     * Wires every click listener and fragment callback; initViews calls it once, after the loading
     * dialog and all views exist, since it dereferences them directly.
     */
    fun isWindowTranslucent() {
        // Cancelling the loading dialog during a round closes the match dialog, leaves the room
        // and resets, the same path as the match dialog's own dismiss callback.
        loadingDialog!!.setOnCancelListener { dialog ->
            dialog.dismiss()
            if (shaking) {
                shakeDialog?.run {
                    if (isShowing) {
                        shakeDialog?.dismiss()
                    }
                }
                shaking = false
                moneyTreePresenter.exitRoom()
                onReset()
            }
        }
        tvRuleTitle.setOnClickListener {
            eventParams.clear()
            eventParams["type"] = "moneytree"
            eventParams["click"] = "help"
            ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams)
            val title = getString(R.string.snap_chat_shake_money_tree_login_page)
            val url: String = SubscriptionBanners.ActivityUrls.getShakeMoneyUrl()
            // Opens the help page with request code 0, which onActivityResult does not handle.
            WebViewActivity.startWebViewForResult(this@MoneyTreeActivity, title, url, 0)
        }
        ivBack.setOnClickListener {
            onBackPressed()
        }
        ivRank.setOnClickListener {
            // Underage users get a toast and nothing else; users missing gender or age are sent to
            // the pager page, if one is listed, instead of the ranking.
            if (checkProfileIncomplete()) return@setOnClickListener

            val currentUser = UserManager.getInstance().currentUser
            if (UserManager.isGenderOrAgeMissing(currentUser)) {
                if (fragments.size > 0) {
                    tvShakeBtn.visibility = View.GONE
                    ivRank.visibility = View.GONE
                    tvRuleTitle.visibility = View.GONE
                    tvBattleHistory.visibility = View.GONE
                    ivMoneyTreeTitle.visibility = View.INVISIBLE
                    tvIntroduceTitle.visibility = View.GONE
                    llShakeCountDown.visibility = View.VISIBLE
                    tvShakeScore.visibility = View.VISIBLE
                    mViewPager.visibility = View.VISIBLE
                    val fragment = fragments[mViewPager.currentItem]
                    fragment.setUserVisible(true)
                    ivRank.visibility = View.GONE
                }
            } else {
                ChallengeLauncher.openRank(this@MoneyTreeActivity, 2)
            }
        }
        tvBattleHistory.setOnClickListener {
            // Type-5 friends decide the outcome: with at least one, the friend list opens filtered
            // to that type (group type 1); with none, only a toast appears.
            val listFriend = UserManager.getInstance().getFriendsByType(5)
            if (listFriend.isNotEmpty()) {
                val bundle = FriendListActivity.ActivityBundleInfo()
                bundle.friendType = 5
                bundle.groupType = 1
                ActivityNavigator.startActivity(
                    this@MoneyTreeActivity,
                    FriendListActivity::class.java,
                    bundle
                )
            } else {
                showLongToast(R.string.snap_chat_shake_money_tree_login_page_history_no)
            }
        }
        tvShakeBtn.setOnClickListener {
            eventParams.clear()
            eventParams["type"] = "moneytree"
            eventParams["click"] = "join"
            ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams)

            // Blocked or offline users stop here, after the click is tracked but before the join
            // event is saved or any view changes.
            if (checkShakeBlocked()) return@setOnClickListener

            if (NetworkUtils.checkNetworkAndToast(this@MoneyTreeActivity)) {
                showLongToast(R.string.toast_network_error_and_retry)
                return@setOnClickListener
            }

            UserEventTable.saveEvent(
                UserManager.getInstance().currentUser.uid,
                "join_money_tree"
            )
            tvShakeBtn.visibility = View.GONE
            ivRank.visibility = View.GONE
            tvRuleTitle.visibility = View.GONE
            tvBattleHistory.visibility = View.GONE
            ivMoneyTreeTitle.visibility = View.INVISIBLE
            tvIntroduceTitle.visibility = View.GONE
            llShakeCountDown.visibility = View.VISIBLE
            tvShakeScore.visibility = View.VISIBLE
            // A listed profile page is shown first; its onDone callback later continues to the
            // guide or the room.
            if (fragments.size > 0) {
                mViewPager.visibility = View.VISIBLE
                val fragment = fragments[mViewPager.currentItem]
                fragment.setUserVisible(true)
                ivRank.visibility = View.GONE
            } else {
                // The guide is shown only until it has been marked as shown; later joins go
                // straight to the room.
                if (!ChallengeConfig.isMoneyTreeGuidance(this@MoneyTreeActivity)) {
                    showGuideDialog()
                    ChallengeConfig.markMoneyTreeGuidanceShown(this@MoneyTreeActivity)
                } else {
                    resetScreenOrientation()
                }
            }
        }
        mHeadImageFragment.attachShareListener(object : StepDoneCallback {
            override fun onDone() {
                val adapter = mViewPager.adapter
                // With two pages the head-image step moves on to the second page; otherwise the
                // pager is closed and the round starts as from the join button.
                if (adapter != null && adapter.count == 2) {
                    mViewPager.currentItem = 1
                } else {
                    mViewPager.visibility = View.GONE
                    ivRank.visibility = View.VISIBLE
                    if (!ChallengeConfig.isMoneyTreeGuidance(this@MoneyTreeActivity)) {
                        showGuideDialog()
                        ChallengeConfig.markMoneyTreeGuidanceShown(this@MoneyTreeActivity)
                    } else {
                        if (checkShakeBlocked()) {
                            onReset()
                            return
                        }

                        if (NetworkUtils.checkNetworkAndToast(this@MoneyTreeActivity)) {
                            onReset()
                            showLongToast(R.string.toast_network_error_and_retry)
                            return
                        }

                        resetScreenOrientation()
                    }
                }
            }
        })
        mHeadImageFragment.attachSnapListener(object : Listener {
            override fun onDone() {
                // The head-image fragment's step opens the camera picker, and its result returns
                // through onActivityResult under REQ_HEAD_IMAGE_PICKER.
                openHeadImagePicker()
            }
        })
        mGenderEditFragment.setSnapListener(object : StepDoneCallback {
            override fun onDone() {
                // Closes the pager and hides the in-round score and countdown before the guide or
                // room check runs.
                mViewPager.visibility = View.GONE
                ivRank.visibility = View.VISIBLE
                tvShakeScore.visibility = View.GONE
                llShakeCountDown.visibility = View.GONE
                if (!ChallengeConfig.isMoneyTreeGuidance(this@MoneyTreeActivity)) {
                    showGuideDialog()
                    ChallengeConfig.markMoneyTreeGuidanceShown(this@MoneyTreeActivity)
                } else {
                    if (checkShakeBlocked()) {
                        onReset()
                        return
                    }

                    if (NetworkUtils.checkNetworkAndToast(this@MoneyTreeActivity)) {
                        onReset()
                        showLongToast(R.string.toast_network_error_and_retry)
                        return
                    }

                    resetScreenOrientation()
                }
            }
        })
    }

    fun beginShakeRound() {
        // The presenter starts listening for shakes before the five-second countdown begins, so
        // the whole timed window is covered.
        moneyTreePresenter.startShakeListening()
        startShakeCountdown()
        // 动画未在播放时才启动，防止重复叠加
        if (!lottieMoney.isAnimating) {
            LogUtils.logDebug("onShake", "playAnimation")
            lottieMoney.visibility = View.VISIBLE
            lottieMoney.playAnimation()
        }
    }

    /**
     * Answers the listener interface with the current shaking flag.
     */
    override fun isFinished(): Boolean {
        return shaking
    }

    override fun onReset() {
        shakeDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
        ivRank.visibility = View.VISIBLE
        tvRuleTitle.visibility = View.VISIBLE
        tvShakeBtn.visibility = View.VISIBLE
        tvBattleHistory.visibility = View.VISIBLE
        ivMoneyTreeTitle.visibility = View.VISIBLE
        lottieMoneyTree.visibility = View.VISIBLE
        ivShakeMoble.visibility = View.VISIBLE
        tvIntroduceTitle.visibility = View.VISIBLE
        llShakeCountDown.visibility = View.GONE
        tvShakeScore.visibility = View.GONE

        // Clears the presenter's room info, report flag and retry count so the next round starts
        // from a clean state.
        moneyTreePresenter.setMoneyTreeInfo(null)
        moneyTreePresenter.setSubReported(false)
        moneyTreePresenter.setRetryCount(0)
        // Restores the full bar and the matching "5 s" label (100 / 20).
        progressShakeMoneyTree.progress = PROGRESS_SHAKE_MAX
        tvCountDownTimer.text = "5 s"
        pendingScore = 0
        tvShakeScore.text = getString(R.string.snap_chat_shake_money_tree_score) + 0
        shaking = false
        readyShown = false
        // The pager's list is cleared and rebuilt, so the gender page reappears only if gender or
        // age is still missing.
        fragments.clear()
        setupWindow()
    }

    override fun showResultDialog() {
        // Ignores repeat calls while a result dialog is already up; dismissing the result dialog
        // resets the screen for the next round.
        if (resultDialog?.isShowing == true) {
            return
        }
        if (!isFinishing) {
            val moneyTreeInfo = moneyTreePresenter.moneyTreeInfo
            resultDialog = MoneyTreeResultDialog(this, moneyTreeInfo)
            resultDialog!!.setOnDismissListener {
                onReset()
            }
            resultDialog!!.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful REQ_SHAKE_MONEY_TREE result closes the activity; any other result returns
        // the pager to its first page without animation.
        if (requestCode == REQ_SHAKE_MONEY_TREE) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            } else {
                mViewPager.setCurrentItem(0, false)
                ivRank.visibility = View.GONE
            }
        } else if (requestCode == REQ_HEAD_IMAGE_PICKER) {
            // The picked image is handed to the head-image fragment together with the result code,
            // which may be a cancel.
            mHeadImageFragment.onStickerPicked(resultCode, data)
        }
    }

    override fun onBackPressed() {
        val currentItem = mViewPager.currentItem
        // On a later pager page, back steps to the previous page unless the current page reports
        // isPreloadEnabled, in which case the press is consumed and nothing changes.
        if (currentItem > 0 && currentItem < fragments.size) {
            if (fragments[currentItem].isPreloadEnabled()) {
                return
            }
            val idx = currentItem - 1
            mViewPager.currentItem = idx
            val fragment = fragments[idx]
            fragment.setUserVisible(true)
            return
        }
        // From the first pager page, back closes the pager and restores the landing views instead
        // of leaving the activity.
        if (currentItem == 0 && mViewPager.visibility == View.VISIBLE) {
            mViewPager.visibility = View.GONE
            ivRank.visibility = View.VISIBLE
            tvRuleTitle.visibility = View.VISIBLE
            tvShakeBtn.visibility = View.VISIBLE
            tvBattleHistory.visibility = View.VISIBLE
            ivMoneyTreeTitle.visibility = View.VISIBLE
            tvIntroduceTitle.visibility = View.VISIBLE
            llShakeCountDown.visibility = View.GONE
            tvShakeScore.visibility = View.GONE
        } else {
            eventParams.clear()
            eventParams["type"] = "moneytree"
            eventParams["click"] = "back"
            ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams)
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so both profile fragments exist before initViews attaches
        // listeners to them; a lateinit access would throw otherwise.
        setupWindow()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // ValueAnimator.cancel also fires onAnimationEnd, which posts GAME_STATE_END; clearing the
        // handler on the next line removes that message, so the order of these two calls matters.
        shakeAnimator?.cancel()
        handler.removeCallbacksAndMessages(null)
        moneyTreePresenter.stopShake()
    }

    override fun onResume() {
        super.onResume()
        ChallengeLauncher.trackEventWithParams("activity_join_page_show", "type", "moneytree")
    }

    override fun onStart() {
        super.onStart()
        // The presenter is created on the first start and kept across later starts, so onDestroy
        // and the handler use the same instance.
        if (!::moneyTreePresenter.isInitialized) moneyTreePresenter = MoneyTreePresenter(this, this)
        // The push listener is registered in onStart and removed in onStop, so room pushes arrive
        // only while the screen is visible.
        moneyTreePresenter.registerPushListener()
    }

    override fun onStop() {
        super.onStop()
        moneyTreePresenter.unregisterPushListener()
    }

    override fun setLayout() {
        setContentView(R.layout.activity_money_tree)
    }

    private fun bindMoneyTreeInfo(info: MoneyTreeInfo?) {
        if (isFinishing) return
        if (info == null) return
        // The three other avatars go back to the default image first, so a slot with no user, or
        // with no head image, does not keep the previous round's picture.
        ivMateAvatarInReady.setImageResource(R.drawable.icon_default_user_head_image)
        ivCompetitorAvatar1InReady.setImageResource(R.drawable.icon_default_user_head_image)
        ivCompetitorAvatar2InReady.setImageResource(R.drawable.icon_default_user_head_image)
        info.selfUser?.headImg?.let {
            loadAvatar(ivUserAvatarInReady, it, false)
        }
        info.mateUser?.headImg?.let {
            loadAvatar(ivMateAvatarInReady, it, true)
        }
        info.competitorUser1?.headImg?.let {
            loadAvatar(ivCompetitorAvatar1InReady, it, true)
        }
        info.competitorUser2?.headImg?.let {
            loadAvatar(ivCompetitorAvatar2InReady, it, true)
        }
        // A missing user shows a history score of "0".
        tvUserHistoryScore.text = info.selfUser?.let { "${it.hisScore}" } ?: "0"
        tvMateHistoryScore.text = info.mateUser?.let { "${it.hisScore}" } ?: "0"
        tvCompetitorHistoryScore1.text = info.competitorUser1?.let { "${it.hisScore}" } ?: "0"
        tvCompetitorHistoryScore2.text = info.competitorUser2?.let { "${it.hisScore}" } ?: "0"
    }

    override fun initViews() {
        ivBack = findViewById<ImageView>(R.id.iv_back)!!
        ivRank = findViewById<ImageView>(R.id.iv_rank)!!
        // Swiping is turned off, so pages change only through the code in this class.
        mViewPager = findViewById<ScrollableViewPager>(R.id.vp_money_tree)!!
        mViewPager.setScrollEnable(false)
        mViewPager.adapter = CaseFragmentPagerAdapter(supportFragmentManager, fragments)
        tvShakeScore = findViewById<TextView>(R.id.tv_shake_score)!!
        ivMoneyTreeTitle = findViewById<ImageView>(R.id.iv_money_tree_title)!!
        lottieMoney = findViewById<LottieAnimationView>(R.id.lottie_money)!!
        tvShakeBtn = findViewById<TextView>(R.id.tv_shake_btn)!!
        lottieMoneyTree = findViewById<LottieAnimationView>(R.id.lottie_money_tree)!!
        tvBattleHistory = findViewById<TextView>(R.id.tv_battle_history)!!
        progressShakeMoneyTree = findViewById<ProgressBar>(R.id.progress_shake_money_tree)!!
        tvUserHistoryScore = findViewById<TextView>(R.id.tv_user_history_score)!!
        tvMateHistoryScore = findViewById<TextView>(R.id.tv_mate_history_score)!!
        tvCompetitorHistoryScore1 = findViewById<TextView>(R.id.tv_competitor_history_score1)!!
        tvCompetitorHistoryScore2 = findViewById<TextView>(R.id.tv_competitor_history_score2)!!
        ivUserAvatarInReady = findViewById<CircleImageView>(R.id.iv_user_avatar_in_ready)!!
        ivMateAvatarInReady = findViewById<CircleImageView>(R.id.iv_mate_avatar_in_ready)!!
        ivCompetitorAvatar1InReady = findViewById<CircleImageView>(R.id.iv_competitor_avatar1_in_ready)!!
        ivCompetitorAvatar2InReady = findViewById<CircleImageView>(R.id.iv_competitor_avatar2_in_ready)!!
        rlReadyForPlay = findViewById<RelativeLayout>(R.id.rl_ready_for_play)!!
        tvReadyCountDownTimer = findViewById<TextView>(R.id.tv_ready_count_down_timer)!!
        llShakeCountDown = findViewById<LinearLayout>(R.id.ll_shake_count_down)!!
        tvCountDownTimer = findViewById<TextView>(R.id.tv_count_down_timer)!!
        tvRuleTitle = findViewById<TextView>(R.id.tv_rule_title)!!
        tvIntroduceTitle = findViewById<CurveTextView>(R.id.tv_introduce_title)!!
        ivShakeMoble = findViewById<ImageView>(R.id.iv_shake_moble)!!
        loadingDialog = LoadingDialog(this)
        // On screens taller than 1280 px the tree animation is pushed down by a 48 dp top margin.
        if (DisplayUtils.getScreenHeight(this).toFloat() > 1280) {
            val params = lottieMoneyTree.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = DisplayUtils.dp2px(this, 48f)
            lottieMoneyTree.layoutParams = params
        }

        isWindowTranslucent()
    }

    override fun onRoomUpdated(moneyTreeInfo: MoneyTreeInfo) {
        if (isFinishing) return
        // Room updates only refresh the match dialog while it is showing; otherwise they are
        // dropped.
        shakeDialog?.run {
            if (isShowing) {
                updateMoneyTreeInfo(moneyTreeInfo)
            }
        }
    }

    override fun onRoomJoined(moneyTreeInfo: MoneyTreeInfo) {
        if (!shaking) return

        // While the match dialog is up, a full room closes it after a one-second pause so the
        // final line-up is visible; the delayed run checks shaking again in case the round was
        // abandoned meanwhile.
        shakeDialog?.run {
            if (isShowing) {
                updateMoneyTreeInfo(moneyTreeInfo)

                if (moneyTreePresenter.isRoomFull) {
                    DisplayUtils.postDelayed(object : Runnable {
                        override fun run() {
                            if (shaking && !ActivityUtils.isActivityDestroyed(this@MoneyTreeActivity)) {
                                onRoomClosed(moneyTreeInfo)
                            }
                        }
                    }, 1000L)
                }

                return
            }
        }

        // With no match dialog showing, a full room moves straight to the ready screen.
        if (moneyTreePresenter.isRoomFull) {
            onRoomClosed(moneyTreeInfo)
        }
    }

    override fun onRoomClosed(info: MoneyTreeInfo?) {
        // Repeat calls in the same round return here, so the ready countdown is never started
        // twice.
        if (readyShown || isFinishing) return
        readyShown = true

        shakeDialog?.dismiss()
        rlReadyForPlay.visibility = View.VISIBLE
        bindMoneyTreeInfo(info)
        // Starts the handler sequence: ready prompt, countdown, shake, end.
        handler.sendEmptyMessage(GAME_STATE_INIT)
    }

    override fun onLoadingFinished() {
        if (isFinishing) return
        loadingDialog?.dismiss()
    }

    override fun onAccountInvalid() {
        showLongToastMessage(DisplayUtils.getString(this, R.string.text_token_invalid))
        if (PackageInfo.isSnapLiteApp()) {
            // On this app type the login token is checked again; cancel or error closes the
            // screen, and success logs the user in and rebuilds the pager pages.
            LoginFacade.validateLoginToken(
                this,
                object : ThirdLoginListener {
                    override fun cancel() {
                        finish()
                    }

                    override fun onError(i: Int, string: String) {
                        finish()
                    }

                    override fun onUserInfo(
                        userInfoFromThirdPart: UserInfoFromThirdPart
                    ) {
                    }

                    override fun onLoginSuccess(
                        loginResultModel: LoginResultModel, isNewUser: Boolean
                    ) {
                        UserManager.getInstance().onLogin(loginResultModel)
                        setupWindow()
                    }
                },
                PackageInfo.getAppType()
            )
        } else {
            ChallengeLauncher.openLogin(this, 1)
        }
    }

    override fun isSelfReady(): Boolean {
        return isFinishing
    }

    override fun onRefresh() {
        if (isFinishing) return
        // Creates the loading dialog if it does not exist yet before showing it; onLoadingFinished
        // dismisses it.
        if (loadingDialog == null) loadingDialog = LoadingDialog(this)
        loadingDialog!!.show()
    }

    /**
     * Created while the activity is constructed on the main thread, so every state message runs
     * there.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 游戏状态：开始准备倒计时
            if (msg.what == GAME_STATE_INIT) {
                // INIT resets the counter to 1 and shows the prompt; READY then shows 5 − count,
                // "3", "2" and "1" one second apart (count 2, 3, 4), and at count 4 schedules
                // START one second later.
                readyCount = 0
                readyCount++
                sendEmptyMessageDelayed(GAME_STATE_READY, 1000)
                tvReadyCountDownTimer.text =
                    getString(R.string.snap_chat_shake_money_tree_guide_are_you)
            } else if (msg.what == GAME_STATE_READY) {
                readyCount++
                tvReadyCountDownTimer.text = "${5 - readyCount}"
                if (readyCount < 4) {
                    sendEmptyMessageDelayed(GAME_STATE_READY, 1000)
                } else {
                    sendEmptyMessageDelayed(GAME_STATE_START, 1000)
                }
            } else if (msg.what == GAME_STATE_START) {
                // 游戏状态：开始计时,开启摇一摇
                LogUtils.logDebug("GAME_STATE_START", "GAME_STATE_START")
                tvReadyCountDownTimer.text = getString(R.string.snap_chat_shake_money_tree_guide_go)
                // After one more second showing the start text, the ready overlay is hidden and
                // the shake round begins.
                postDelayed(object : Runnable {
                    override fun run() {
                        rlReadyForPlay.visibility = View.GONE
                        beginShakeRound()
                    }
                }, 1000L)
            } else if (msg.what == GAME_STATE_END) {
                // 游戏状态：结束计时
                lottieMoney.progress = 100f
                lottieMoney.cancelAnimation()
                lottieMoney.visibility = View.GONE
                // When the result has not arrived yet, the presenter is asked to fetch it;
                // otherwise the result dialog is shown at once.
                if (!moneyTreePresenter.isResultReady) {
                    moneyTreePresenter.getMoneyTreeResult()
                } else {
                    showResultDialog()
                }
                moneyTreePresenter.startShake()
            }
        }
    }

    override fun onScoreChanged(score: Int, isSelf: Boolean) {
        // The user's own score goes straight to the label; any other score is stored in
        // pendingScore for the countdown to display.
        if (isSelf) {
            tvShakeScore.text = getString(R.string.snap_chat_shake_money_tree_score) + score
        } else {
            pendingScore = score
        }
    }

    private fun loadAvatar(avatar: CircleImageView, url: String, disconnect: Boolean) {
        // Skips loading for a destroyed activity, and both callbacks check isFinishing again
        // because the load completes later.
        if (ActivityUtils.isActivityDestroyed(this)) return
        val loader = GlideBitmapLoader.create(this)
        loader.setUrl(url)
        // Requests the 100 × 100 server scale of the avatar image.
        loader.setScale(BitmapServerUtil.Scale.C_100_100)
        loader.setCallback(object : GlideBitmapLoader.LoadCallback {
            override fun onResourceReady(bitmap: Bitmap, url: String) {
                if (!isFinishing) {
                    avatar.setImageBitmap(bitmap)
                }
            }

            override fun onLoadFailed() {
                if (!isFinishing) {
                    avatar.setImageResource(R.drawable.icon_default_user_head_image)
                }
            }
        })
        loader.load()
    }

    override fun initData() {}

    class ActivityBundleInfo : BaseActivityInfo() {
        companion object {
            const val serialVersionUID = 1L
        }
    }

    companion object {
        /**
         * Handler message codes for the ready, start and end steps of a round.
         */
        private const val GAME_STATE_INIT = 0
        private const val GAME_STATE_READY = 1
        private const val GAME_STATE_START = 2
        private const val GAME_STATE_END = 4

        /**
         * Shake length in milliseconds; with PROGRESS_SHAKE_MAX of 100, the bar drops 20 units per
         * second.
         */
        private const val COUNTDOWN_TIME_MS = 5000
        private const val PROGRESS_SHAKE_MAX = 100

        /**
         * Request codes for onActivityResult: the camera picker and the result that closes this
         * screen.
         */
        private const val REQ_HEAD_IMAGE_PICKER = 4099
        private const val REQ_SHAKE_MONEY_TREE = 4104
    }
}
