/*
 * Runs a screen for anonymous letters: the user receives a letter to read, translate, reply to or
 * pass, or writes and sends one. PostOfficePresenter does the work and calls back through the
 * PostOfficeView overrides. initViews binds every view, wires the listeners and builds a fresh
 * presenter and placeholder. Pass, showLoading, showError and a deferred back press all rebuild
 * the whole screen by calling setLayout then initViews. Presenter callbacks switch between two
 * animated previews, setupWindow for writing and showLetter for a received letter, both timed with
 * delayed runnables. While they run, tvGetAnonymousMsg is disabled, and onBackPressed reads that
 * as a busy flag.
 */
package com.cydelor.challenge.postoffice

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.base.ActivityNavigator
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.base.WebViewActivity
import com.cydelor.challenge.bean.Letter
import com.cydelor.challenge.chat.ChatActivity
import com.cydelor.challenge.chat.FriendListActivity
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.SubscriptionBanners
import com.cydelor.challenge.widget.ExpandTextView
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.LogUtils
import com.cydelor.common.utils.StringUtils
import java.util.Random

class PostOfficeMainActivity : BaseActivity<PostOfficeMainActivity.ActivityBundleInfo>(), PostOfficeView {
    private lateinit var rlLetterApproved: RelativeLayout
    private lateinit var rlBottom: RelativeLayout
    private lateinit var ivBack: ImageView
    private lateinit var tvGetAnonymousMsg: TextView
    private lateinit var viewUnreadMsg: View
    private lateinit var tvNewLetter: TextView
    private lateinit var tvNewReply: TextView
    private lateinit var ivMailboxOn: ImageView
    private lateinit var ivMailbox: ImageView
    private lateinit var ivPostOfficeLabel: ImageView
    private lateinit var ivLetter: LottieAnimationView
    private lateinit var tvLetterContent: TextView
    private lateinit var rlLetterContent: RelativeLayout
    private lateinit var rlUnreadMsg: RelativeLayout
    private lateinit var tvPostOfficeRules: TextView
    private lateinit var tvReply: TextView
    private lateinit var tvPass: TextView
    private lateinit var rlWriteLetter: RelativeLayout
    private lateinit var rlEditLetterOutside: RelativeLayout
    private lateinit var viewChangeLetterContent: View
    private lateinit var tvSend: TextView
    private lateinit var tvSendTips: TextView
    private lateinit var etLetter: EditText
    private lateinit var ivEditLetter: ImageView
    private lateinit var tvLetterTranslate: ExpandTextView
    private lateinit var ivTranslateLoading: ImageView
    private lateinit var ivGoogleTranslate: ImageView
    private lateinit var flTranslateIcon: FrameLayout
    private lateinit var tvLetterNote: TextView
    private lateinit var viewTranslateLine: View

    /**
     * Set only by setupWindow, and cleared by showLetter, so at most one of the two preview flags
     * is true. onBackPressed reads it only to choose which analytics event to send.
     */
    private var sendPreviewShown: Boolean = false
    /**
     * Mirror of sendPreviewShown: set by showLetter, cleared by setupWindow, and read only by
     * onBackPressed for tracking.
     */
    private var receivePreviewShown: Boolean = false
    /**
     * Recorded when back is pressed while a preview animation has tvGetAnonymousMsg disabled. The
     * 2667 ms step of showLetter then rebuilds the screen instead of finishing. Each rebuild
     * resets it to false.
     */
    private var backPressed: Boolean = false

    /**
     * Replaced by a new instance on every rebuild, so callbacks from an earlier presenter still
     * reach this activity.
     */
    private lateinit var postOfficePresenter: PostOfficePresenter
    /**
     * Character cap enforced in onTextChanged. Longer input, typed or pasted, is cut back to the
     * first 500 characters.
     */
    private val maxLength = 500
    /**
     * Pool of placeholder questions not yet shown since the last refill. Each pick removes the
     * shown string, so a question is not repeated until the pool is refilled.
     */
    private var placeholderTexts: MutableList<String> = mutableListOf()
    /**
     * True while etLetter holds a placeholder rather than the user's text. Gaining focus then
     * clears the box, and the flag goes back to false.
     */
    private var placeholderShowing = true

    /**
     * Runs at the end of every initViews, so each rebuild gets a new started presenter, a cleared
     * back flag and a newly picked placeholder.
     */
    private fun resetScreenOrientation() {
        // Passes the activity as both arguments.
        postOfficePresenter = PostOfficePresenter(this, this)

        postOfficePresenter.start()
        backPressed = false
        // Fills the list before the random pick, so nextInt gets a positive bound. Each rebuild
        // refills it with the 15 strings, so it holds no duplicates.
        placeholderTexts.clear()
        isWindowTranslucent()
        //随机化placeholder
        val random = Random()
        // nextInt(size) returns 0..size-1. With the full pool of 15 strings, any index from 0 to
        // 14 can come up.
        val randokResult = placeholderTexts[random.nextInt(placeholderTexts.size)]
        etLetter.setText(randokResult)
        // Removes the chosen string, leaving 14 in the pool, so the first tap on
        // viewChangeLetterContent cannot show it again.
        placeholderTexts.remove(randokResult)
        // Set after setText, so the first focus on etLetter wipes this placeholder instead of
        // leaving the user to delete it.
        placeholderShowing = true
    }

    /**
     * Appends the 15 placeholder strings to placeholderTexts without clearing it. Callers clear
     * the list first or call this only when the list is empty, which keeps each string in the list
     * once.
     */
    private fun isWindowTranslucent() {
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_where_are))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_make_friend))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_how_old_are_you))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_my_ex))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_believe_stranger))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_hate_somebody))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_makeup))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_make_friends_stranger))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_being_hated))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_opposite))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_what_are_you))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_exchange))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_like_somebody))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_happy))
        placeholderTexts.add(getString(R.string.snap_chat_mysterious_post_office_join))
    }

    /**
     * Left empty: data loading starts from initViews, through resetScreenOrientation and
     * postOfficePresenter.start().
     */
    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the window already has it when the base setup runs.
        // ADJUST_PAN moves the window to keep the focused letter field visible instead of resizing
        // the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The preview flows set this button to GONE, so the event fires only when the user returns
        // to the main mailbox state.
        if (tvGetAnonymousMsg.visibility == View.VISIBLE) {
            ChallengeLauncher.trackEventName("postoffice_preview_show")
        }
    }

    override fun setLayout() {
        // Each call puts a new view tree in place. The lateinit fields then point at detached
        // views until initViews binds them again, so every rebuild path calls initViews straight
        // after this.
        setContentView(R.layout.activity_post_office_main)
    }

    /**
     * Each findViewById result is forced with !!, so an id missing from the inflated layout throws
     * here instead of failing later.
     */
    override fun initViews() {
        rlLetterApproved = findViewById<RelativeLayout>(R.id.rl_letter_approved)!!
        rlBottom = findViewById<RelativeLayout>(R.id.rl_bottom)!!
        ivBack = findViewById<ImageView>(R.id.iv_back)!!
        tvGetAnonymousMsg = findViewById<TextView>(R.id.tv_get_anonymous_msg)!!
        viewUnreadMsg = findViewById<View>(R.id.view_unread_msg)!!
        tvNewLetter = findViewById<TextView>(R.id.tv_new_letter)!!
        tvNewReply = findViewById<TextView>(R.id.tv_new_reply)!!
        ivMailboxOn = findViewById<ImageView>(R.id.iv_mailbox_on)!!
        ivMailbox = findViewById<ImageView>(R.id.iv_mailbox)!!
        ivPostOfficeLabel = findViewById<ImageView>(R.id.iv_post_office_label)!!
        ivLetter = findViewById<LottieAnimationView>(R.id.iv_letter)!!
        tvLetterContent = findViewById<TextView>(R.id.tv_letter_content)!!
        rlLetterContent = findViewById<RelativeLayout>(R.id.rl_letter_content)!!
        rlUnreadMsg = findViewById<RelativeLayout>(R.id.rl_unread_msg)!!
        tvPostOfficeRules = findViewById<TextView>(R.id.tv_post_office_rules)!!
        tvReply = findViewById<TextView>(R.id.tv_reply)!!
        tvPass = findViewById<TextView>(R.id.tv_pass)!!
        val rlLetter: RelativeLayout = findViewById<RelativeLayout>(R.id.rl_letter)!!
        rlWriteLetter = findViewById<RelativeLayout>(R.id.rl_write_letter)!!
        rlEditLetterOutside = findViewById<RelativeLayout>(R.id.rl_edit_letter_outside)!!
        viewChangeLetterContent = findViewById<View>(R.id.view_change_letter_content)!!
        tvSend = findViewById<TextView>(R.id.tv_send)!!
        tvSendTips = findViewById<TextView>(R.id.tv_send_tips)!!
        etLetter = findViewById<EditText>(R.id.et_letter)!!
        ivEditLetter = findViewById<ImageView>(R.id.iv_edit_letter)!!
        viewTranslateLine = findViewById<View>(R.id.view_translate_line)!!
        tvLetterTranslate = findViewById<ExpandTextView>(R.id.tv_letter_translate)!!
        ivTranslateLoading = findViewById<ImageView>(R.id.iv_translate_loading)!!
        ivGoogleTranslate = findViewById<ImageView>(R.id.iv_google_translate)!!
        flTranslateIcon = findViewById<FrameLayout>(R.id.fl_translate_icon)!!
        tvLetterNote = findViewById<TextView>(R.id.tv_letter_note)!!

        // Listeners go on before resetScreenOrientation, so the placeholder setText there already
        // passes through the length watcher. The later placeholderShowing = true then overrides
        // anything the focus listener changed.
        setupListeners()
        resetScreenOrientation()
    }

    /**
     * Wires every click, text and focus handler on the newly bound views. It runs again on each
     * rebuild because the old views, and their listeners, are discarded.
     */
    private fun setupListeners() {
        tvPostOfficeRules.setOnClickListener {
            val title = getString(R.string.snap_chat_mysterious_post_office)
            val url = SubscriptionBanners.ActivityUrls.getPostOfficeUrl()
            // Request code 0.
            WebViewActivity.startWebViewForResult(this, title, url, 0)
        }

        flTranslateIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Tracked before the fast-click guard, so a tap the guard ignores is still
                // counted.
                ChallengeLauncher.trackEventWithParams("postoffice_receive_preview_click", "button", "translate")
                if (ClickUtils.isFastClick()) return

                ivGoogleTranslate.visibility = View.GONE
                tvLetterTranslate.setText(null)

                // Spins the loading icon a full turn around its centre every 1000 ms, with no end.
                // Only hideLoading or showToast(String) stop it, through clearAnimation.
                val rotateAnimation = RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F)
                rotateAnimation.repeatCount = Animation.INFINITE
                rotateAnimation.duration = 1000L
                rotateAnimation.repeatMode = Animation.RESTART
                viewTranslateLine.visibility = View.VISIBLE
                ivTranslateLoading.visibility = View.VISIBLE
                ivTranslateLoading.animation = rotateAnimation

                // Sends the received letter's text. The result comes back through
                // showToast(String), which fills tvLetterTranslate. hideLoading undoes this setup
                // and shows a network-error toast.
                postOfficePresenter.translate(tvLetterContent.text.toString())
            }
        })

        rlUnreadMsg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ChallengeLauncher.trackEventWithParams("postoffice_preview_click", "button", "history_messages")

                // 4 is the pen-friend type
                val penFriends = UserManager.getInstance().getFriendsByType(4)
                // With no pen friends, a toast replaces the navigation, so FriendListActivity
                // never opens to an empty list.
                if (penFriends.isEmpty()) {
                    showToast(R.string.snap_chat_mysterious_post_office_dont_history)
                } else {
                    val activityBundleInfo = FriendListActivity.ActivityBundleInfo()
                    activityBundleInfo.friendType = 4
                    activityBundleInfo.groupType = 1
                    ActivityNavigator.startActivity(this@PostOfficeMainActivity,
                        FriendListActivity::class.java, activityBundleInfo)
                }
            }
        })

        rlWriteLetter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Content counts as present only if something remains after stripping spaces and
                // newlines. For example, "  \n " strips to "" and keeps focus, while " a" strips
                // to "a" and closes the keyboard. Other whitespace such as tabs is not stripped.
                if (etLetter.text.toString().isNotEmpty() && !StringUtils.isEmpty(etLetter.text.toString().replace(" ", "")
                        .replace("\n", ""))) {
                    ActivityUtils.hideKeyboard(this@PostOfficeMainActivity, etLetter)
                    // Clearing focus fires the focus listener, which shows the edit pencil and
                    // hides the cursor for non-blank text.
                    etLetter.clearFocus()
                }
            }
        })

        // The pencil is visible only after etLetter lost focus with content. Tapping it refocuses
        // the field, puts the caret at the end and opens the keyboard. If a placeholder was
        // swapped in meanwhile, the focus listener clears it first.
        ivEditLetter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                etLetter.run {
                    requestFocus()
                    requestFocusFromTouch()
                    setSelection(length())
                }
                ActivityUtils.showKeyboard(this@PostOfficeMainActivity, etLetter)
            }
        })

        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        tvGetAnonymousMsg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickUtils.isFastClick()) {
                    return
                }
                ChallengeLauncher.trackEventWithParams("postoffice_preview_click", "button", "get_message")
                // Success comes back through showLetter, which starts the receive-preview
                // animation.
                postOfficePresenter.receiveLetter()
            }
        })

        tvReply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickUtils.isFastClick()) {
                    return
                }

                ChallengeLauncher.trackEventWithParams("postoffice_receive_preview_click", "button",
                    "postoffice_receive_preview_receive_click_reply")
                // replyLetter's result arrives through a presenter callback, such as
                // showError(fromUid), which rebuilds the screen and opens the chat.
                postOfficePresenter.replyLetter()
            }
        })

        tvPass.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ChallengeLauncher.trackEventWithParams("postoffice_receive_preview_click", "button",
                    "postoffice_receive_preview_receive_click_pass")
                // Pass throws the shown letter away by rebuilding the whole screen. tvPass stays
                // disabled until 2667 ms into showLetter, so this cannot run mid-animation.
                setLayout()
                initViews()
                // Called after the rebuild so it lands on the new tvNewReply. Any positive count
                // makes the reply badge visible.
                showUnreadCount(1)
            }
        })

        viewChangeLetterContent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ChallengeLauncher.trackEventWithParams(
                    "postoffice_send_preview_click",
                    "button",
                    "postoffice_send_preview_replace_click_replace"
                )

                // Picks and removes one unused placeholder per tap. After the 14 left from the
                // first pick are used up, the next tap only refills the pool to 15 and leaves the
                // text as it is. The tap after that picks again.
                if (placeholderTexts.isNotEmpty()) {
                    val random = Random()
                    val randomResult = placeholderTexts[random.nextInt(placeholderTexts.size)]
                    etLetter.setText(randomResult)
                    etLetter.setSelection(etLetter.length())
                    placeholderTexts.remove(randomResult)
                    this@PostOfficeMainActivity.placeholderShowing = true
                } else {
                    isWindowTranslucent()
                }
            }
        })

        tvSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickUtils.isFastClick()) {
                    return
                }

                ChallengeLauncher.trackEventWithParams(
                    "postoffice_send_preview_click",
                    "button",
                    "postoffice_send_preview_replace_click_send"
                )

                // Applies the same blank test as rlWriteLetter and the focus listener.
                // placeholderShowing is not checked, so a placeholder still in the box counts as
                // content and is sent as written.
                if (etLetter.text.toString().isEmpty() || StringUtils.isEmpty(etLetter.text.toString().replace(" ", "").replace("\n", ""))) {
                    showLongToastMessage(getString(R.string.snap_chat_personal_center_edit_error_say_something))
                    return
                }
                // Sends the full text, spaces and newlines included. Only the blank check above
                // used the stripped copy.
                postOfficePresenter.sendLetter(etLetter.text.toString())
            }
        })

        etLetter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // Calling setText here fires this listener again, but the new text is exactly 500
            // characters, so the second pass does not truncate.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                val editContent = charSequence.toString()
                if (editContent.length > maxLength) {
                    // Cuts to the first 500 characters. For example, pasting 520 characters into
                    // an empty box leaves 500, moves the caret to the end and shows the too-long
                    // toast.
                    etLetter.setText(editContent.substring(0, maxLength))
                    etLetter.requestFocus()
                    etLetter.setSelection(etLetter.text.length)
                    showToast(R.string.toast_message_too_long)
                }
            }
        })

        // Tracks whether etLetter holds a placeholder and toggles the pencil and cursor between
        // editing and viewing.
        etLetter.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    // Only the first focus after a placeholder is placed clears the box. Later
                    // focus changes keep the user's own text.
                    if (placeholderShowing) {
                        placeholderShowing = false
                        etLetter.setText("")
                    }
                    ivEditLetter.visibility = View.GONE
                    etLetter.isCursorVisible = true
                } else {
                    // Blank text on focus loss leaves the pencil hidden and the cursor visible, so
                    // the pencil appears only over real content.
                    if (etLetter.text.toString().isNotEmpty() && !StringUtils.isEmpty(etLetter.text.toString().replace(" ", "").replace("\n", ""))) {
                        ivEditLetter.visibility = View.VISIBLE
                        etLetter.isCursorVisible = false
                    }
                }
            }
        }
    }

    /**
     * Send-preview transition, started from onRefreshComplete. At 0 ms the mailbox, the letter and
     * the top controls slide down 98dp or fade out, and rlBottom moves down over 1000 ms. At 500
     * ms the writing controls replace the receive and reply buttons, and the edit area rises from
     * 200dp below.
     */
    fun setupWindow() {
        // Disabled for the first 500 ms, which makes onBackPressed record a deferred back press
        // instead of leaving. Unlike showLetter, this path does not read backPressed when the
        // button is enabled again.
        tvGetAnonymousMsg.isEnabled = false
        sendPreviewShown = true
        receivePreviewShown = false
        ChallengeLauncher.trackEventName("postoffice_send_preview_show")
        // Moves focus to the outer container so etLetter does not get it. That keeps the focus
        // listener from wiping the placeholder as the preview opens.
        rlEditLetterOutside.requestFocus()
        rlEditLetterOutside.requestFocusFromTouch()
        etLetter.setSelection(etLetter.length())

        val ofFloatOut = PropertyValuesHolder.ofFloat("alpha", 1F, 0F)
        ObjectAnimator.ofPropertyValuesHolder(rlUnreadMsg, ofFloatOut).setDuration(500).run { start() }
        ObjectAnimator.ofPropertyValuesHolder(tvNewLetter, ofFloatOut).setDuration(500).run { start() }
        ObjectAnimator.ofPropertyValuesHolder(ivPostOfficeLabel, ofFloatOut).setDuration(500).run { start() }
        // The same holder drives the mailbox, the lit mailbox and the letter, so all three drop
        // 98dp together while fading out over 500 ms.
        val ofTransformYDown = PropertyValuesHolder.ofFloat("translationY", 0F, DisplayUtils.dpToPx(this, 98F).toFloat())
        ObjectAnimator.ofPropertyValuesHolder(ivMailboxOn, ofTransformYDown, ofFloatOut).setDuration(500).run { start() }
        ObjectAnimator.ofPropertyValuesHolder(ivMailbox, ofTransformYDown, ofFloatOut).setDuration(500).run { start() }
        ObjectAnimator.ofPropertyValuesHolder(ivLetter, ofTransformYDown, ofFloatOut).setDuration(500).run { start() }
        val ofFloatIn = PropertyValuesHolder.ofFloat("alpha", 0F, 1F)
        ObjectAnimator.ofPropertyValuesHolder(tvGetAnonymousMsg, ofFloatOut).setDuration(500).run { start() }
        ObjectAnimator.ofPropertyValuesHolder(tvPostOfficeRules, ofFloatOut).setDuration(500).run { start() }
        // rlBottom moves by a dimension resource over 1000 ms, twice as long as the other
        // animations, so it is still moving when the 500 ms step runs.
        ObjectAnimator.ofPropertyValuesHolder(rlBottom,
            PropertyValuesHolder.ofFloat("translationY", 0F, resources.getDimension(R.dimen.post_office_bottom_down_translation_y))).setDuration(1000)
            .run { start() }

        // The 500 ms delay matches the fade-out length, so the send controls appear only once the
        // old elements are fully transparent.
        DisplayUtils.postDelayed((object : Runnable {
            override fun run() {
                rlWriteLetter.visibility = View.VISIBLE
                tvSend.visibility = View.VISIBLE
                tvSendTips.visibility = View.VISIBLE
                tvGetAnonymousMsg.visibility = View.GONE
                tvGetAnonymousMsg.isEnabled = true
                tvReply.visibility = View.GONE
                tvPass.visibility = View.GONE
                val ofTransformYUp = PropertyValuesHolder.ofFloat("translationY",
                    DisplayUtils.dpToPx(this@PostOfficeMainActivity, 200F).toFloat(), 0F)
                // The box slides from 200dp below its place up to 0 while fading in.
                ObjectAnimator.ofPropertyValuesHolder(rlEditLetterOutside, ofTransformYUp, ofFloatIn).setDuration(500).run { start() }
                ObjectAnimator.ofPropertyValuesHolder(tvSend, ofFloatIn).setDuration(500).run { start() }
                ObjectAnimator.ofPropertyValuesHolder(tvSendTips, ofFloatIn).setDuration(500).run { start() }
            }
        }), 500L)
    }

    /**
     * Rebuilds the whole screen by setting the layout again and rebinding views, with a new
     * presenter and a fresh placeholder.
     */
    override fun showLoading() {
        setLayout()
        initViews()
    }

    /**
     * Reverses the translate click's setup: stops and hides the spinner, restores the translate
     * icon and hides the divider line. It then shows a network-error toast.
     */
    override fun hideLoading() {
        ivTranslateLoading.clearAnimation()
        ivTranslateLoading.visibility = View.GONE
        ivGoogleTranslate.visibility = View.VISIBLE
        viewTranslateLine.visibility = View.GONE
        showToast(R.string.toast_network_error_and_retry)
    }

    /**
     * Zero or negative counts hide the reply badge, and any positive count shows it.
     */
    override fun showUnreadCount(unread: Int) {
        tvNewReply.visibility = if (unread > 0) View.VISIBLE else View.GONE
    }

    /**
     * Shows a toast, then opens the send preview through setupWindow.
     */
    override fun onRefreshComplete() {
        showToast(R.string.snap_chat_mysterious_post_office_wanna_receive)
        setupWindow()
    }

    /**
     * Rebuilds the screen first so it is reset when the user comes back, then opens a chat with
     * fromUid as friend type 4, the type the history list uses.
     */
    override fun showError(fromUid: String?) {
        setLayout()
        initViews()

        val chatIntent = ChatActivity.ActivityBundleInfo().apply {
            this.uid = fromUid
            this.friendType = 4
        }
        ActivityNavigator.startActivity(this@PostOfficeMainActivity, ChatActivity::class.java, chatIntent)
    }

    /**
     * Stops the spinner and shows the translated text, replacing the null set on click.
     * viewTranslateLine stays visible as a divider above the translation.
     */
    override fun showToast(translate: String) {
        ivTranslateLoading.clearAnimation()
        ivTranslateLoading.visibility = View.GONE
        ivGoogleTranslate.visibility = View.VISIBLE
        tvLetterTranslate.setText(translate)
    }

    // True once the screen is finishing; every PostOfficePresenter reply returns early then.
    override val isActive: Boolean
        get() = isFinishing

    /**
     * Shows viewUnreadMsg only while refreshing is true.
     */
    override fun setRefreshing(refreshing: Boolean) {
        viewUnreadMsg.visibility = if (refreshing) View.VISIBLE else View.GONE
    }

    /**
     * Receive-preview timeline, in ms from the call: 0 mailbox out and letter nudged right; 340
     * letter centred and enlarged; 500 old buttons fade; 1000 approved badge, and Reply/Pass
     * swapped in; 1500 ivLetter.playAnimation(); 2000 letter text slides in; 2667 buttons re-enabled.
     */
    override fun showLetter(letter: Letter) {
        // tvPass and tvGetAnonymousMsg stay disabled until the 2667 ms step. That blocks Pass and
        // new fetches mid-animation and makes onBackPressed defer.
        tvPass.isEnabled = false
        sendPreviewShown = false
        receivePreviewShown = true
        tvGetAnonymousMsg.isEnabled = false
        ChallengeLauncher.trackEventName("postoffice_receive_preview_show")
        LogUtils.logDebug("letter.msg", letter.msg)

        tvLetterContent.text = letter.msg
        tvLetterNote.text = letter.note

        // These holders are shared by the delayed runnables below, which capture them.
        val ofFloatOut = PropertyValuesHolder.ofFloat("alpha", 1F, 0F)
        val ofFloatIn = PropertyValuesHolder.ofFloat("alpha", 0F, 1F)
        val ofScaleXIn = PropertyValuesHolder.ofFloat("scaleX", 0.33F, 1F)
        val ofScaleYIn = PropertyValuesHolder.ofFloat("scaleY", 0.33F, 1F)
        val ofTransformYDown = PropertyValuesHolder.ofFloat("translationY", 0F, DisplayUtils.dpToPx(this, 98F).toFloat())
        val ofTransformXStamp = PropertyValuesHolder.ofFloat("translationX", 0F, DisplayUtils.dpToPx(this, 64F).toFloat())
        val ofTransformYUp = PropertyValuesHolder.ofFloat("translationY", 0F, -DisplayUtils.dpToPx(this, 31F).toFloat())

        ObjectAnimator.ofPropertyValuesHolder(rlUnreadMsg, ofFloatOut).setDuration(500).run { start() }
        ObjectAnimator.ofPropertyValuesHolder(tvNewLetter, ofFloatOut).setDuration(500).run { start() }
        ObjectAnimator.ofPropertyValuesHolder(ivPostOfficeLabel, ofFloatOut).setDuration(500).run { start() }
        ObjectAnimator.ofPropertyValuesHolder(ivMailboxOn, ofTransformYDown, ofFloatOut).setDuration(333).run { start() }
        ObjectAnimator.ofPropertyValuesHolder(ivMailbox, ofTransformYDown, ofFloatOut).setDuration(500).run { start() }
        // The letter shifts 64dp right in 333 ms. The 340 ms centring animation starts
        // translationX at 0 again, so this offset does not add to the centring.
        ObjectAnimator.ofPropertyValuesHolder(ivLetter, ofTransformXStamp).setDuration(333).run { start() }
        ObjectAnimator.ofPropertyValuesHolder(rlBottom,
            PropertyValuesHolder.ofFloat("translationY", 0F, resources.getDimension(R.dimen.post_office_bottom_down_translation_y))).setDuration(1000)
            .run { start() }

        DisplayUtils.postDelayed((object : Runnable {
            override fun run() {
                val left = ivLetter.width / 2 + ivLetter.left
                // Measured from the layout position, which ignores translation. For example, width
                // 200 and left 100 put the centre at 200; on a 1080 px screen, distance = 200 -
                // 540 = -340, so the letter moves 340 px right to the screen centre while it rises
                // 31dp and grows from 0.33 to full size.
                val distance = (left - DisplayUtils.screenWidth(this@PostOfficeMainActivity) / 2).toFloat()
                val ofTransformXCenter = PropertyValuesHolder.ofFloat("translationX", 0F, -distance)
                ObjectAnimator.ofPropertyValuesHolder(ivLetter, ofTransformXCenter, ofTransformYUp, ofScaleXIn, ofScaleYIn)
                    .setDuration(667).run { start() }
            }
        }), 340L)
        DisplayUtils.postDelayed((object : Runnable {
            override fun run() {
                // The rule and margin are set on the existing params and then assigned back, which
                // makes the badge lay out again aligned to the bottom of the letter.
                val container = rlLetterApproved.layoutParams as RelativeLayout.LayoutParams
                container.run {
                    addRule(RelativeLayout.ALIGN_BOTTOM, ivLetter.id)
                    bottomMargin = resources.getDimension(R.dimen.post_office_icon_letter_approved_bottom_margin).toInt()
                }
                rlLetterApproved.layoutParams = container
                rlLetterApproved.visibility = View.VISIBLE
                // The badge stays for 200 ms, then fades out over another 200 ms, so it is gone by
                // about 1400 ms.
                DisplayUtils.postDelayed((object : Runnable {
                    override fun run() {
                        ObjectAnimator.ofPropertyValuesHolder(rlLetterApproved, ofFloatOut).setDuration(200).run { start() }
                    }
                }), 200L)
            }
        }), 1000L)
        DisplayUtils.postDelayed((object : Runnable {
            override fun run() {
                ivLetter.playAnimation()
            }
        }), 1500L)
        DisplayUtils.postDelayed((object : Runnable {
            override fun run() {
                val ofFloatLeft = PropertyValuesHolder.ofFloat("translationY", resources.getDimension(R.dimen.post_office_tv_letter_content_down_translation_y), 0F)
                ObjectAnimator.ofPropertyValuesHolder(rlLetterContent, ofFloatLeft, ofFloatIn).setDuration(667).run { start() }
                ObjectAnimator.ofPropertyValuesHolder(flTranslateIcon, ofFloatLeft, ofFloatIn).setDuration(667).run { start() }
            }
        }), 2000L)
        // Listed out of time order: this 500 ms step runs before the 1000 ms steps above. It fades
        // the main-screen controls, and the 1000 ms step then sets them to GONE.
        DisplayUtils.postDelayed((object : Runnable {
            override fun run() {
                ObjectAnimator.ofPropertyValuesHolder(tvGetAnonymousMsg, ofFloatOut).setDuration(500).run { start() }
                ObjectAnimator.ofPropertyValuesHolder(tvNewLetter, ofFloatOut).setDuration(500).run { start() }
                ObjectAnimator.ofPropertyValuesHolder(tvNewReply, ofFloatOut).setDuration(500).run { start() }
                ObjectAnimator.ofPropertyValuesHolder(tvPostOfficeRules, ofFloatOut).setDuration(500).run { start() }
            }
        }), 500L)
        DisplayUtils.postDelayed((object : Runnable {
            override fun run() {
                tvReply.visibility = View.VISIBLE
                tvPass.visibility = View.VISIBLE
                tvGetAnonymousMsg.visibility = View.GONE
                tvPostOfficeRules.visibility = View.GONE
                tvSend.visibility = View.GONE
                tvSendTips.visibility = View.GONE
                ObjectAnimator.ofPropertyValuesHolder(tvReply, ofFloatIn).setDuration(500).run { start() }
                ObjectAnimator.ofPropertyValuesHolder(tvPass, ofFloatIn).setDuration(500).run { start() }
            }
        }), 1000L)
        // The last step, just after the 2000 ms content slide of 667 ms ends. It enables the
        // controls again and then acts on a back press recorded during the animation.
        DisplayUtils.postDelayed((object : Runnable {
            override fun run() {
                tvGetAnonymousMsg.isEnabled = true
                tvPass.isEnabled = true
                // A deferred back rebuilds the screen to its main state rather than leaving the
                // activity, and the rebuild sets backPressed back to false.
                if (backPressed) {
                    setLayout()
                    initViews()
                }
            }
        }), 2667L)
    }

    /**
     * An enabled tvGetAnonymousMsg means no preview animation is running, so back behaves
     * normally. The event is tracked after super.onBackPressed, which may already be finishing the
     * activity.
     */
    override fun onBackPressed() {
        if (tvGetAnonymousMsg.isEnabled) {
            super.onBackPressed()
            ChallengeLauncher.trackEventWithParams("postoffice_preview_click", "button", "back")
        } else {
            // setupWindow and showLetter each re-enable the button later, and only the showLetter
            // path acts on this flag.
            backPressed = true
            if (sendPreviewShown) {
                ChallengeLauncher.trackEventWithParams("postoffice_send_preview_click", "button", "back")
            }
            if (receivePreviewShown) {
                ChallengeLauncher.trackEventWithParams("postoffice_receive_preview_click", "button", "back")
            }
        }
    }

    /**
     * Has no fields of its own; this screen takes no launch arguments beyond BaseActivityInfo's.
     * The serialVersionUID is fixed here.
     */
    class ActivityBundleInfo : BaseActivityInfo() {
        companion object {
            const val serialVersionUID = 1L
        }
    }
}
