/*
 * Runs a one-way chat screen with a system robot user whose uid is "systemUser". It shows stored
 * history and pushed messages, and turns card taps into page jumps or a profile view.
 * checkArguments builds the presenter, requires a logged-in user and resolves the robot user,
 * which initViews then reads for the title, the avatar and the adapter. The messages list is
 * shared by reference with RobotChatAdapter. History pages are merged into its top by
 * showMessages, with time markers and a welcome card, while messages from the presenter are
 * appended by addMessage. The presenter is registered only between onStart and onStop.
 */
package com.cydelor.challenge.chat.robot

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.melnetor.selfie.route.Activity
import com.melnetor.selfie.route.Router
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.config.MessageHistory
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.profile.UserProfileActivity
import com.cydelor.challenge.push.callback.MessageHelper
import com.cydelor.challenge.push.im.server.ChatMessageModel
import com.cydelor.challenge.push.im.server.ChatMessageSender
import com.cydelor.challenge.push.pushCore.FireBaseMessage
import com.cydelor.challenge.push.systemPush.BaseMessageModel
import com.cydelor.challenge.server.model.MatchUser
import com.cydelor.challenge.user.UserBaseInfo
import com.cydelor.challenge.user.UserInListModel
import com.cydelor.challenge.util.ChatUtils
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.util.PackageInfo
import com.cydelor.challenge.widget.TouchRecyclerView
import com.cydelor.challenge.widget.dialog.GenderConfirmDialog
import com.cydelor.challenge.widget.recyclerview.SpaceItemDecoration
import com.cydelor.common.network.NetworkTime
import com.cydelor.common.utils.CollectionUtils
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.JsonUtils
import com.cydelor.common.utils.LogUtils
import com.cydelor.common.utils.StringUtils
import com.cydelor.common.utils.bitmap.BitmapServerUtil
import com.cydelor.login.LoginFacade
import com.cydelor.login.server.LoginResultModel
import com.cydelor.login.thirdLogin.ThirdLoginListener
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart

import org.json.JSONArray
import org.json.JSONObject

/**
 * Registered under the route path in the annotation; the activity passes itself twice to
 * RobotChatPresenter in checkArguments.
 */
@Activity(path = "challenge/chat/robot")
class RobotChatActivity: BaseActivity<RobotChatActivity.ActivityBundleInfo>(), RobotChatView {

    override fun initData() {
    }

    /**
     * Throws if read while robotUser is null. checkArguments assigns it, as a friend entry or a
     * placeholder, before returning true, so reads must come after that point.
     */
    override val matchUser: MatchUser get() = robotUser!!

    /**
     * Set when a history request returns no messages with its history flag set; the code here only
     * writes it.
     */
    private var historyEnded = false
    /**
     * Paging cursor for MessageHistory, in seconds. loadHistory seeds it with the network time
     * divided by 1000, and each non-empty page moves it to the sendTime of that page's last
     * element.
     */
    private var lastLoadTime: Long = 0
    /**
     * Created on the first intercepted jump and reused afterwards, so its confirm listener is
     * attached once.
     */
    private var dialog: GenderConfirmDialog? = null
    private var currentUser: UserBaseInfo? = null
    private lateinit var mPresenter: RobotChatPresenter
    private var robotUser: MatchUser? = null
    /**
     * Readable from outside but assigned only here, so it stays the robot uid used for history
     * loading, saving, the recent message and the friend lookup.
     */
    var chatUid = DEFAULT_UID
        private set
    /**
     * The same ArrayList instance is passed to RobotChatAdapter and reassigned to
     * mAdapter.messages after merges, so in-place edits here are what the list renders once the
     * adapter is notified.
     */
    private val messages = ArrayList<ChatMessageModel>()
    lateinit var mAdapter: RobotChatAdapter
    lateinit var layoutManager: LinearLayoutManager

    override fun setLayout() {
        setContentView(R.layout.activity_robot_chat)
        ChallengeLauncher.trackEventName("social_chat_list_sweetie_notification_show")
    }

    /**
     * Creates the presenter before any early return, because onStart and onStop use mPresenter.
     * Returns false when no logged-in user with a uid exists.
     */
    override fun checkArguments(): Boolean {
        mPresenter = RobotChatPresenter(this, this)
        if (intent != null) {
            // A non-empty activity_data extra is tracked as a push chat click, and activityInfo is
            // replaced with an empty ActivityBundleInfo.
            if(!StringUtils.isEmpty(intent.getStringExtra(EXTRA_ACTIVITY_DATA))) {
                ChallengeLauncher.trackEventName("social_push_chat_click")
                activityInfo = ActivityBundleInfo()
            }
        }
        val userManager = UserManager.getInstance()
        currentUser = userManager.currentUser
        if (currentUser == null || StringUtils.isEmpty(currentUser!!.uid)) {
            LogUtils.logError("chat", "please login first")
            return false
        }
        // When the robot is not a known friend, a placeholder with the app name is used. When
        // fetchSystemUser returns, the activity finishes on an empty result, or updates the title
        // and avatar with the first user otherwise.
        robotUser =  UserManager.getInstance().getFriend(DEFAULT_UID)
        if (robotUser == null) {
            robotUser = MatchUser()
            robotUser!!.userName = getString(R.string.app_name)
            robotUser!!.uid = DEFAULT_UID
            robotUser!!.headImg = ""
            UserManager.getInstance().fetchSystemUser(UserManager.UserListCallback { matchUsers ->
                if (CollectionUtils.isEmpty(matchUsers)) {
                    finish()
                } else {
                    robotUser = matchUsers[0]
                    findViewById<TextView>(R.id.tv_title_bar_center)?.text = robotUser!!.userName
                    // The system user fetch may finish before initViews has created the adapter.
                    // In that case initViews later reads the updated robotUser itself.
                    if (::mAdapter.isInitialized) {
                        mAdapter.setImageUrl(robotUser!!.headImageUrl)
                        mAdapter.notifyDataSetChanged()
                    }
                }
            })
        }
        return true
    }


    /**
     * Reads robotUser with !!, relying on checkArguments having set it. Ends by wiring the back
     * button and the presenter listener, then starts history paging.
     */
    override fun initViews() {
        if (isMarshmallowOrLater) {
            applyStatusBarPadding(findViewById(R.id.ll_title_bar))
        }
        findViewById<ImageView>(R.id.iv_title_bar_right)!!.visibility = View.GONE
        findViewById<TextView>(R.id.tv_title_bar_center)!!.text = robotUser!!.userName

        mAdapter = RobotChatAdapter(this, messages)
        mAdapter.setImageUrl(robotUser!!.headImageUrl)

        findViewById<RelativeLayout>(R.id.sc_rl_dating_chat_action_bar)!!.visibility = View.GONE
        //求偶的在线状态
        findViewById<TextView>(R.id.view_online_state)!!.visibility = View.VISIBLE

        // The label is "[" + online text + "]", coloured green and sized 12dp by spans over its
        // whole length. AbsoluteSizeSpan takes pixels, hence dpToPx.
        val stringBuilder = SpannableStringBuilder("[" + getString(R.string.sc_text_online) + "]")
        val statusSpan = ForegroundColorSpan(resources.getColor(R.color.textview_green))
        stringBuilder.setSpan(statusSpan, 0, stringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val statusSize = AbsoluteSizeSpan(DisplayUtils.dpToPx(this, 12f))
        stringBuilder.setSpan(statusSize, 0, stringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.view_online_state)!!.text = stringBuilder
        findViewById<TextView>(R.id.view_online_state)!!.textSize = 12f
        findViewById<TextView>(R.id.view_online_state)!!.setPadding(0, 0, 0, DisplayUtils.dpToPx(this, 4f))
        mAdapter.listener = (object : RobotChatAdapter.OnChatActionListener {
            override fun onJumpPage(pageType: String) {
                ChallengeLauncher.trackEventWithParams("social_chat_list_sweetie_notification_click", "type", pageType)
                // Only the lite app checks the jump. A true result from interceptPageJump means a
                // dialog or toast was shown, and no page opens.
                if (PackageInfo.isSnapLiteApp() && interceptPageJump(pageType)) {
                    return
                }
                BaseMessageModel.jumpToPage(this@RobotChatActivity, pageType)
            }

            override fun onItemClick() {
                ChallengeLauncher.trackEventWithParams("social_chat_list_sweetie_notification_click", "type", "sweetie_profile")
                // Prefers the stored friend entry for chatUid. Otherwise it builds a profile from
                // the robot's uid, avatar and name, leaving subType at MatchUser's default.
                var matchUser: MatchUser? = UserManager.getInstance().getFriend(chatUid)
                if (matchUser == null) {
                    matchUser = MatchUser().apply {
                        uid =  robotUser!!.uid
                        headImg = robotUser!!.headImg
                        userName = robotUser!!.userName
                    }
                }
                UserProfileActivity.start(this@RobotChatActivity, matchUser.uid, matchUser.userName, matchUser.headImg,
                        matchUser.subType, "show_matcher_profile_from_chat", 9)
            }

        })
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Adds 15dp spacing between items.
        findViewById<TouchRecyclerView>(R.id.rv_message_list)!!.addItemDecoration(SpaceItemDecoration(RecyclerView.VERTICAL, DisplayUtils.dpToPx(this, 15f), true))
        findViewById<TouchRecyclerView>(R.id.rv_message_list)!!.layoutManager = layoutManager
        findViewById<TouchRecyclerView>(R.id.rv_message_list)!!.adapter = mAdapter
        findViewById<TouchRecyclerView>(R.id.rv_message_list)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Image heights are fixed only after scrolling settles, when the visible range is
                // stable.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fixVisibleImageHeights()
                }
            }
        })
        setupListenersAndLoad()
        loadHistory()
    }

    override fun refreshList() {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 修复可视item中的图片高度
     */
    fun fixVisibleImageHeights() {
        // Both positions are -1 when nothing is visible, and the loop condition stops on that.
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        var i = firstVisibleItemPosition
        while (i <= lastVisibleItemPosition && i > -1) {
            val message = mAdapter.messages?.get(i)
            val baseMessageModel = JsonUtils.fromJson(message?.body, BaseMessageModel::class.java)
            // Only push topic and push normal messages are resized. A null isFixedHeight counts as
            // not yet fixed.
            if (message != null && (message.msgType == FireBaseMessage.MESSAGE_TYPE_PUSH_TOPIC || message.msgType == FireBaseMessage.MESSAGE_TYPE_PUSH_NORMAL)) {
                val fixedHeight = message.isFixedHeight ?: false
                if (!fixedHeight) {
                    // Child views are indexed from the first visible item, so position i maps to
                    // child i minus the first visible position.
                    val childAt = layoutManager.getChildAt(i - layoutManager.findFirstVisibleItemPosition())
                    if (findViewById<TouchRecyclerView>(R.id.rv_message_list)!!.getChildViewHolder(childAt!!) != null) {
                        val childView = findViewById<TouchRecyclerView>(R.id.rv_message_list)!!.getChildViewHolder(childAt)
                                as? RobotChatAdapter.SystemMessageHolder
                        if (childView != null) {
                            // Posting waits until the image view is laid out and its width is
                            // known. The height becomes width / 1.838, so a 919px wide image gets
                            // 500px.
                            childView.systemImage.post {
                                val params: LinearLayout.LayoutParams = childView.systemImage.layoutParams as LinearLayout.LayoutParams
                                val width: Double = childView.systemImage.width.toDouble()
                                params.height = (width / 1.838).toInt()
                                childView.systemImage.layoutParams = params
                                // The Glide load is not started once the activity is finishing.
                                if (isFinishing) {
                                    return@post
                                }
                                Glide.with(this)
                                        .load(baseMessageModel?.imgUrl)
                                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop()))).into(childView.systemImage)
                                // 修复过高度后，就不再修复
                                message.isFixedHeight = true
                            }
                        }
                    }
                }
            }
            i++
        }
    }

    /**
     * Jumps to the last index. After 500ms it re-fixes image heights, but only if the last item is
     * actually visible, which gives layout time to apply the jump before positions are read.
     */
    fun scrollToBottom() {
        layoutManager.scrollToPosition(messages.size - 1)
        DisplayUtils.postDelayed({
            LogUtils.logDebugObject("scrollToEnd", messages.size - 1)
            LogUtils.logDebugObject("findLastVisibleItemPosition", layoutManager.findLastVisibleItemPosition())
            if (layoutManager.findLastVisibleItemPosition() == messages.size - 1) {
                fixVisibleImageHeights()
            }},500)
    }

    fun scrollToTop() {
        layoutManager.scrollToPosition(0)
    }

    /**
     * The back arrow only finishes the activity. mPresenter.createListener runs before history
     * loading starts in initViews.
     */
    fun setupListenersAndLoad() {
        findViewById<ImageView>(R.id.iv_title_bar_left)!!.setOnClickListener {
            finish()
        }
        mPresenter.createListener()
    }

    /**
     * Ignored while finishing. The lite app revalidates the token in place: success logs the
     * result into UserManager and reloads history from the current time, while cancel or error
     * closes the screen. Other builds open the login screen with request code 1.
     */
    override fun onAuthExpired() {
        if (isFinishing) {
            return
        }
        showLongToastMessage(DisplayUtils.getString(this, R.string.text_token_invalid))
        if (PackageInfo.isSnapLiteApp()) {
            LoginFacade.validateLoginToken(this, object : ThirdLoginListener {
                override fun cancel() {
                    finish()
                }

                override fun onError(code: Int, s: String?) {
                    finish()
                }

                override fun onLoginSuccess(model: LoginResultModel?, isNew: Boolean) {
                    UserManager.getInstance().onLogin(model)
                    loadHistory()
                }

                override fun onUserInfo(userInfoFromThirdPart: UserInfoFromThirdPart?) {
                }
            }, PackageInfo.getAppType())
        } else {
            ChallengeLauncher.openLogin(this, 1)
        }
    }

    /**
     * Opens profile editing through the router with request code 4097. It is reached only from the
     * gender dialog's confirm button.
     */
    private fun openProfileEdit() {
        Router.getInstance().build("snap/profile/edit").exec(this, 4097)
    }

    /**
     * Returns true when the jump must be blocked. face_pk and swipe are blocked with the gender
     * dialog when needsUserInfo is true. Every other path, including unknown page types, falls
     * through to isUnderage, which blocks with a toast. For example, "swipe" with complete info
     * for an underage user returns true after the toast, and "post_office" for an adult returns
     * false.
     */
    fun interceptPageJump(pageType: String): Boolean {
        return when (pageType) {
            "face_pk", "swipe" -> {
                UserManager.getInstance().needsUserInfo()
            }
            "play_land_wink", "play_land_ring", "post_office", "charm_rank", "rich_rank" -> {
                // the result is not used here, these pages are never intercepted
                UserManager.isGenderOrAgeMissing(currentUser)
                false
            }
            else -> false
        }.let {
            if (it) {
                if (dialog == null) {
                    dialog = GenderConfirmDialog(this).apply {
                        setListener(object : DialogHelper.ConfirmCancelListener {
                            override fun onConfirm() {
                                openProfileEdit()
                            }

                            override fun onCancel() {}
                        })
                    }
                }
                dialog!!.show()
                // Exits the let with true. Since the let's value is the function's return value,
                // the jump is blocked without the age check.
                return@let true
            }
            return UserManager.getInstance().isUnderage.also {
                if (it) {
                    showLongToast(R.string.sc_toast_complete_profile_age)
                }
            }
        }
    }

    /**
     * When the list is not empty, stores its last entry as the recent message for chatUid,
     * converted to a FireBaseMessage.
     */
    override fun onPause() {
        super.onPause()
        if (messages.isNotEmpty())
            UserManager.getInstance().setRecentMessage(chatUid, MessageHelper.toFireBaseMessage(messages[messages.size - 1]))
    }

    /**
     * Paired with unregister in onStop.
     */
    override fun onStart() {
        super.onStart()
        mPresenter.register()
    }

    /**
     * Paired with register in onStart.
     */
    override fun onStop() {
        super.onStop()
        mPresenter.unregister()
    }

    /**
     * Entry point for incoming messages, and the avatar URL is stamped first. A message is shown
     * only when it comes from the robot uid while the activity is resumed; anything else is marked
     * unread and not added. A type 6 message equal to one already listed is dropped early.
     */
    override fun addMessage(chatMessageModel: ChatMessageModel) {
        if (robotUser != null) {
            chatMessageModel.imageUrl = robotUser!!.headImageUrl
        } else {
            chatMessageModel.imageUrl = null
        }
        if (chatMessageModel.fromUid == robotUser!!.uid && isResumed) {
            for (messageTemp in messages) {
                if (messageTemp.type == 6 && messageTemp == chatMessageModel) {
                    return
                }
            }
            addMessage(chatMessageModel, false, false)
            // The type is set after insertion. The same object sits in the list, so the adapter
            // reads the new type when it binds.
            chatMessageModel.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE
        } else {
            chatMessageModel.type = ChatMessageModel.MESSAGE_TYPE_UNREAD
        }
    }

    /**
     * Builds the welcome card, whose body is {"rate":100,"similar":[first string, second string]}.
     * Its sendTime is in milliseconds, from System.currentTimeMillis.
     */
    private fun createWelcomeMessage(): ChatMessageModel {
        val snapLogo = ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_INTRODUCE)
        // 904 marks the welcome card
        snapLogo.msgType = FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION
        snapLogo.sendTime = System.currentTimeMillis()
        snapLogo.msgId = ChatMessageSender.generateMessageId()
        val welcome = JSONObject()
        val similar = JSONArray()
        similar.put(getString(R.string.snap_chat_robot_match_similar_1))
        similar.put(getString(R.string.snap_chat_robot_match_similar_2))
        welcome.put("rate", 100)
        welcome.put("similar", similar)
        snapLogo.body = welcome.toString()
        return snapLogo
    }

    /**
     * Null messages and messages equal to a listed one are ignored. needSave stores the message
     * through MessageHelper under the current user and chatUid; the caller shown here passes
     * false.
     */
    private fun addMessage(message: ChatMessageModel?, needSave: Boolean, isHistoryMessage: Boolean) {
        var isExist = false
        if (message == null) {
            return
        }
        for (temp in messages) {
            if (temp == message) {
                isExist = true
                break
            }
        }
        if (isExist) {
            return
        }
        // No previous message is considered until the list has two entries, so the earliest live
        // messages never get a separator.
        val lastMessage = if (messages.size <= 1) {
            null
        } else {
            messages[messages.size - 1]
        }
        // A separator goes before a live message when it is more than 600 seconds from the last
        // entry and its sendTime is positive and earlier than now in seconds. For example, a last
        // time of 1,000 and a new time of 1,700 differ by 700, so a separator with body "1700" is
        // appended first. History messages never get one here.
        if (lastMessage != null && Math.abs(message.sendTime - lastMessage.sendTime) > 600 && message.sendTime > 0 && message.sendTime < System.currentTimeMillis() / 1000) {
            val timerModel = ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME)
            timerModel.body = message.sendTime.toString()
            LogUtils.logDebug("addTimeOverTips", "addMessage:" + timerModel.body)
            timerModel.msgType = -1
            if (!isHistoryMessage) {
                messages.add(timerModel)
            }
        }
        // History is inserted at the top with a scroll to the top. Live messages are appended with
        // a scroll to the bottom, which also schedules the delayed height fix.
        if (isHistoryMessage) {
            messages.add(0, message)
            mAdapter.notifyItemInserted(0)
            scrollToTop()

        } else {
            messages.add(message)
            mAdapter.notifyItemInserted(messages.size - 1)
            scrollToBottom()

        }
        if (needSave) {
            MessageHelper.saveMessage(UserManager.getInstance().currentUser.uid, chatUid, message)
        }
    }

    /**
     * Merges one history page into the top of the list. Empty or null input clears the list and
     * gives the adapter a new empty list.
     */
    private fun showMessages(messages: List<ChatMessageModel>?) {
        var isExist: Boolean
        if (CollectionUtils.isEmpty(messages)) {
            LogUtils.logDebug("LanrovoMessage", "=========clear list=========")
            this.messages.clear()
            mAdapter.messages = ArrayList()
            return
        }
        // The first pass keeps each page message that is not already listed and not repeated
        // earlier in the page, in page order.
        val messagesTempList = ArrayList<ChatMessageModel>()
        var i = 0
        val size = messages!!.size
        while (i < size) {
            isExist = false
            val tempMessage = messages[i]
            for (message in this.messages) {
                if (tempMessage == message) {
                    isExist = true
                    break
                }
            }
            for (message in messagesTempList) {
                if (tempMessage == message) {
                    isExist = true
                    break
                }
            }
            if (!isExist) {
                messagesTempList.add(tempMessage)
            }
            i++
        }
        i = 0
        val tempSize = messagesTempList.size
        while (i < tempSize) {
            val tempMessage = messagesTempList[i]
            // The second pass inserts copies at index 0, so the page's last kept message ends up
            // highest. After every insertion, an existing welcome card is moved back to index 0.
            this.messages.add(0, tempMessage.copy())
            var welcomeMessage: ChatMessageModel? = null
            for (message in this.messages) {
                if (message.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION) {
                    welcomeMessage = message
                }
            }
            if (welcomeMessage != null) {
                this.messages.remove(welcomeMessage)
                this.messages.add(0, welcomeMessage)
            }
            // Trace a page a, b, c with positive times, where b and a are more than 600s apart and
            // no welcome card exists yet. a gives [a]. b gives [b, a], then [T(b), b, a]. c, as
            // the last item, gives [c, T(b), b, a], then [T(c), c, T(b), b, a], then a new welcome
            // card at the top.
            if (i == tempSize - 1) {
                if (tempMessage.sendTime > 0) {
                    val timerModel = ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME)
                    timerModel.body = tempMessage.sendTime.toString()
                    timerModel.msgType = -1
                    this.messages.add(0, timerModel)
                }
                if (welcomeMessage == null) {
                    this.messages.add(0, createWelcomeMessage())
                }
            } else {
                // Gaps are measured only between neighbours within this page, not against entries
                // from earlier pages.
                if (i > 0 && Math.abs(tempMessage.sendTime - messagesTempList[i - 1].sendTime) > 600 && tempMessage.sendTime > 0) {
                    val timerModel = ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME)
                    timerModel.body = tempMessage.sendTime.toString()
                    timerModel.msgType = -1
                    this.messages.add(0, timerModel)
                }
            }
            i++
        }
        mAdapter.messages = this.messages
        LogUtils.logDebug("LanrovoMessage", "=========result : show=========" + " size = " + this.messages.size)
        ChatUtils.logMessages(this.messages)
        LogUtils.logDebug("LanrovoMessage", "=========result : show======end===")
    }

    /**
     * Restarts paging from the current network time in seconds; it is also called after a
     * re-login.
     */
    private fun loadHistory() {
        lastLoadTime = NetworkTime.getCurrentTime() / 1000
        fetchMessages(true)
    }

    /**
     * Pages recursively. Each non-empty page is merged, and the cursor moves to that page's last
     * sendTime before the next request, which passes false for the time-message flag. An empty
     * page ends the chain. With the history flag set, it marks historyEnded. Otherwise it scrolls
     * to the bottom, or shows only the welcome card if the list is empty.
     */
    private fun fetchMessages(needTimeMessage: Boolean) {
        MessageHistory.getMessageHistory(this, UserManager.getInstance().currentUser.uid, chatUid, lastLoadTime,
            MessageHelper.MessageListCallback { messages, history ->
                if (!CollectionUtils.isEmpty(messages)) {
                    showMessages(messages)
                    lastLoadTime = messages[messages.size - 1].sendTime
                    fetchMessages(false)
                } else if (history) {
                    historyEnded = true
                } else {
                    if (!CollectionUtils.isEmpty(this@RobotChatActivity.messages)) {
                        scrollToBottom()
                    } else {
                        this@RobotChatActivity.messages.add(0, createWelcomeMessage())
                        mAdapter.messages = this@RobotChatActivity.messages
                    }
                }
            }, needTimeMessage)
    }

    /**
     * Adds no fields to BaseActivityInfo. The const in the companion gives the class a fixed
     * serialVersionUID.
     */
    class ActivityBundleInfo: BaseActivityInfo() {
        companion object {
            const val serialVersionUID: Long = 1L
        }
    }

    companion object {
        /**
         * Intent extra whose non-empty value triggers push-click tracking in checkArguments.
         */
        private const val EXTRA_ACTIVITY_DATA = "activity_data"
        /**
         * Uid of the robot user and of this chat, also given to the placeholder user.
         */
        private const val DEFAULT_UID = "systemUser"
    }
}
