/*
 * Shows the end screen of a two-against-two score round and lets the user like or chat with their
 * teammate. onCreate binds the views, wires the button handlers and, from the mate's cached friend
 * record, shows either the chat icon or the like animation. show() then loads six avatars, fills
 * in and animates the scores and score bars, and applies win or lose styling. Liking fetches the
 * friend record, sends a welcome message at most once, and calls the signed like endpoint.
 * Success, or certain response codes, update the cached friend and replace the like view with the
 * chat icon. The constructor's info is shared by every method and is read with !!, so show() and
 * the click handlers need selfUser, mateUser and both competitors to be set.
 */
package com.cydelor.challenge.moneytree

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.api.ApiFactory
import com.cydelor.challenge.base.ActivityNavigator
import com.cydelor.challenge.base.ApiCallback
import com.cydelor.challenge.chat.ChatActivity
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.push.callback.MessageHelper
import com.cydelor.challenge.push.im.server.ChatMessageModel
import com.cydelor.challenge.push.im.server.ChatMessageSender
import com.cydelor.challenge.push.pushCore.FireBaseMessage
import com.cydelor.challenge.server.model.MatchUser
import com.cydelor.challenge.server.response.BaseResponseModel
import com.cydelor.challenge.util.ChatUtils
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.util.FormatUtils
import com.cydelor.challenge.vote.DatingActionResponse
import com.cydelor.challenge.widget.AutoScrollTextView
import com.cydelor.challenge.widget.CircleImageView
import com.cydelor.challenge.widget.dialog.FullscreenDialog
import com.cydelor.common.network.NetworkTime
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.CollectionUtils
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.LogUtils
import com.cydelor.common.utils.bitmap.BitmapServerUtil
import com.cydelor.common.utils.glide.GlideBitmapLoader
import java.util.Locale

class MoneyTreeResultDialog(
    private val context: Context,
    private var info: MoneyTreeInfo?
) : FullscreenDialog(context) {

    private lateinit var ivUserAvatarTopInResult: CircleImageView
    private lateinit var ivMateAvatarTopInResult: CircleImageView
    private lateinit var ivCompetitorAvatar1TopInResult: CircleImageView
    private lateinit var ivCompetitorAvatar2TopInResult: CircleImageView
    private lateinit var ivUserAvatarBottomInResult: CircleImageView
    private lateinit var ivMateAvatarBottomInResult: CircleImageView
    private lateinit var tvUsersTotalScore: TextView
    private lateinit var tvCompetitorTotalScore: TextView
    private lateinit var tvUserScore: TextView
    private lateinit var tvMateScore: TextView
    private lateinit var tvBackDiscover: TextView
    private lateinit var tvPlayAgain: TextView
    private lateinit var rlGotoRankList: RelativeLayout
    private lateinit var tvMatchingView: TextView
    private lateinit var pbSelfScore: ProgressBar
    private lateinit var pbMateScore: ProgressBar
    private lateinit var pbScoreTemplate: ProgressBar
    private lateinit var lottieLike: LottieAnimationView
    private lateinit var ivChat: ImageView
    private lateinit var tvMateScoreAdd100: AutoScrollTextView
    private lateinit var tvUserScoreAdd100: AutoScrollTextView
    private lateinit var ivBgHalo: LottieAnimationView
    /**
     * Guards sendWelcomeMessage so at most one welcome message is built per dialog instance, even
     * across retries or repeated likes; nothing ever resets it.
     */
    private var isMessageSent = false
    /**
     * Reused analytics parameter map; each click handler clears it before filling it, so an event
     * carries only the keys set for that click.
     */
    private val resultMap = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_money_tree_result)
        // Taps outside the dialog don't dismiss it, so the result stays up until one of the
        // buttons or another cancel path closes it.
        setCanceledOnTouchOutside(false)
        // Every lookup uses !!, so a layout missing any of these ids throws here at creation
        // rather than later at first use.
        tvMateScoreAdd100 = findViewById<AutoScrollTextView>(R.id.tv_mate_score_add_100)!!
        tvUserScoreAdd100 = findViewById<AutoScrollTextView>(R.id.tv_user_score_add_100)!!
        pbSelfScore = findViewById<ProgressBar>(R.id.pb_self_score)!!
        pbMateScore = findViewById<ProgressBar>(R.id.pb_mate_score)!!
        pbScoreTemplate = findViewById<ProgressBar>(R.id.pb_score_template)!!
        ivUserAvatarTopInResult = findViewById<CircleImageView>(R.id.iv_user_avatar_top_in_result)!!
        ivMateAvatarTopInResult = findViewById<CircleImageView>(R.id.iv_mate_avatar_top_in_result)!!
        ivCompetitorAvatar1TopInResult = findViewById<CircleImageView>(R.id.iv_competitor_avatar1_top_in_result)!!
        ivCompetitorAvatar2TopInResult = findViewById<CircleImageView>(R.id.iv_competitor_avatar2_top_in_result)!!
        ivUserAvatarBottomInResult = findViewById<CircleImageView>(R.id.iv_user_avatar_bottom_in_result)!!
        ivMateAvatarBottomInResult = findViewById<CircleImageView>(R.id.iv_mate_avatar_bottom_in_result)!!
        tvUsersTotalScore = findViewById<TextView>(R.id.tv_users_total_score)!!
        tvCompetitorTotalScore = findViewById<TextView>(R.id.tv_competitor_total_score)!!
        tvUserScore = findViewById<TextView>(R.id.tv_user_score)!!
        tvMateScore = findViewById<TextView>(R.id.tv_mate_score)!!
        tvBackDiscover = findViewById<TextView>(R.id.tv_back_discover)!!
        tvPlayAgain = findViewById<TextView>(R.id.tv_play_again)!!
        rlGotoRankList = findViewById<RelativeLayout>(R.id.rl_goto_rank_list)!!
        tvMatchingView = findViewById<TextView>(R.id.tv_matching_view)!!
        lottieLike = findViewById<LottieAnimationView>(R.id.lottie_like)!!
        ivChat = findViewById<ImageView>(R.id.iv_chat)!!
        ivBgHalo = findViewById<LottieAnimationView>(R.id.iv_bg_halo)!!
        // Quit logs the end-page click with click=quit, dismisses and also finishes the host
        // activity. Play again only dismisses and leaves the activity running.
        tvBackDiscover.setOnClickListener {
            resultMap.clear()
            resultMap["type"] = "moneytree"
            resultMap["click"] = "quit"
            ChallengeLauncher.trackEventWithMap("activity_end_page_click", resultMap)
            dismiss()
            activity.finish()
        }
        tvPlayAgain.setOnClickListener {
            resultMap.clear()
            resultMap["type"] = "moneytree"
            resultMap["click"] = "try_again"
            ChallengeLauncher.trackEventWithMap("activity_end_page_click", resultMap)
            dismiss()
        }
        rlGotoRankList.setOnClickListener {
            // Opens the rank screen with the argument 2 as given; the dialog is not dismissed.
            ChallengeLauncher.openRank(activity, 2)
        }
        // The like animation plays on every tap, but sendLike can drop fast repeat taps through
        // ClickUtils.isFastClick, so the animation may play with no request sent.
        lottieLike.setOnClickListener {
            lottieLike.playAnimation()
            sendLike()
        }
        ivChat.setOnClickListener { openChat() }

        // The listeners are wired before this return, so they exist even when info is null. The
        // view choice below runs only with info set, and then mateUser must be non-null or the !!
        // throws.
        val info = info ?: return
        // A null result from UserManager takes the else branch, which shows the like animation and
        // hides chat.
        val chatUserStatus: MatchUser? = UserManager.getInstance().getFriend(info.mateUser!!.uid)
        if (chatUserStatus != null) {
            LogUtils.logDebug("chatUserStatus", "$chatUserStatus")
            // friendState 1 shows chat only once datingActionStatus is 1, the value sendLike
            // writes after liking; friendState 0 and any other value show chat straight away.
            when (chatUserStatus.friendState) {
                0 -> {
                    ivChat.visibility = View.VISIBLE
                    lottieLike.visibility = View.GONE
                }
                1 -> {
                    if (chatUserStatus.datingActionStatus == 1) {
                        ivChat.visibility = View.VISIBLE
                        lottieLike.visibility = View.GONE
                    } else {
                        ivChat.visibility = View.GONE
                        lottieLike.visibility = View.VISIBLE
                    }
                }
                else -> {
                    ivChat.visibility = View.VISIBLE
                    lottieLike.visibility = View.GONE
                }
            }
        } else {
            ivChat.visibility = View.GONE
            lottieLike.visibility = View.VISIBLE
        }
    }

    override fun show() {
        // super.show() runs first, so onCreate has bound every lateinit view before the code below
        // uses it. The show event is logged even when info is missing.
        super.show()
        ChallengeLauncher.trackEventWithParams("activity_end_page_show", "type", "moneytree");

        val info = info ?: return
        // Exactly four players are required; with any other count the dialog stays shown but keeps
        // the layout defaults for avatars, scores and title.
        if (info.coinTreePlayers == null || info.coinTreePlayers!!.size != 4) {
            return
        }
        // Avatars load only when an image URL exists. Self and mate each appear twice, top and
        // bottom, and each competitor appears once.
        info.selfUser?.headImg?.let { loadAvatar(ivUserAvatarTopInResult, it, false) }
        info.selfUser?.headImg?.let { loadAvatar(ivUserAvatarBottomInResult, it, false) }
        info.mateUser?.headImg?.let { loadAvatar(ivMateAvatarTopInResult, it, true) }
        info.mateUser?.headImg?.let { loadAvatar(ivMateAvatarBottomInResult, it, true) }
        info.competitorUser1?.headImg?.let { loadAvatar(ivCompetitorAvatar1TopInResult, it, true) }
        info.competitorUser2?.headImg?.let { loadAvatar(ivCompetitorAvatar2TopInResult, it, true) }
        // Team totals compare self plus mate against both competitors: scores of 500 and 300 show
        // 800, against 400 and 350 showing 750. All four users must be non-null here, or the !!
        // throws.
        tvUsersTotalScore.text = "${info.selfUser!!.score + info.mateUser!!.score}"
        tvCompetitorTotalScore.text = "${info.competitorUser1!!.score + info.competitorUser2!!.score}"
        // These set the final values at once; the counters started at the end of show() then
        // overwrite them, counting up from 0 over one second.
        tvUserScore.text = "${info.selfUser!!.score}"
        tvMateScore.text = "${info.mateUser!!.score}"
        // Deferred with post so the bars are sized after layout, when pbScoreTemplate has a
        // measured width; before layout that width can be 0 and the bars would not grow.
        DisplayUtils.post {
            LogUtils.logDebug(TAG, "width:${pbScoreTemplate.width}")
            // Bar width scales the template width by score/1200 using integer math: a 600 px
            // template and a score of 300 give 600*300/1200 = 150 px. A score above 1200 makes the
            // bar wider than the template.
            val animatorSelfScore = ValueAnimator.ofInt(
                0,
                pbScoreTemplate.width * info.selfUser!!.score / 1200
            )
            animatorSelfScore.duration = 1000L
            animatorSelfScore.interpolator = LinearInterpolator()
            // Each frame writes the new width and reassigns layoutParams, which requests a new
            // layout; changing only the field would not resize the bar.
            animatorSelfScore.addUpdateListener { animation ->
                val layoutParams = pbSelfScore.layoutParams as RelativeLayout.LayoutParams
                layoutParams.width = animation.animatedValue as Int
                LogUtils.logDebugObject("layoutParams", layoutParams.width)
                pbSelfScore.layoutParams = layoutParams
            }
            val animatorMateScore = ValueAnimator.ofInt(
                0,
                pbScoreTemplate.width * info.mateUser!!.score / 1200
            )
            animatorMateScore.duration = 1000L
            animatorMateScore.interpolator = LinearInterpolator()
            animatorMateScore.addUpdateListener { animation ->
                val layoutParams = pbMateScore.layoutParams as RelativeLayout.LayoutParams
                layoutParams.width = animation.animatedValue as Int
                pbMateScore.layoutParams = layoutParams
            }
            animatorSelfScore.start()
            animatorMateScore.start()
        }
        // Ties count as wins, because isWin compares with >=.
        tvMatchingView.text = if (isWin()) {
            context.getString(R.string.snap_chat_shake_money_tree_result_win)
        } else {
            context.getString(R.string.snap_chat_shake_money_tree_result_lose)
        }
        // On a win the halo shows and the title turns yellow. Both +100 labels scroll in, then
        // after 1000 ms scroll to an empty string, which clears them.
        if (isWin()) {
            ivBgHalo.visibility = View.VISIBLE
            tvMatchingView.setTextColor(context.resources.getColor(R.color.textview_yellow_5))
            tvUserScoreAdd100.setTextList(listOf("+100"))
            tvMateScoreAdd100.setTextList(listOf("+100"))
            tvUserScoreAdd100.startScroll()
            tvMateScoreAdd100.startScroll()
            DisplayUtils.postDelayed(
                {
                    tvUserScoreAdd100.setTextList(listOf(""))
                    tvMateScoreAdd100.setTextList(listOf(""))
                    tvUserScoreAdd100.startScroll()
                    tvMateScoreAdd100.startScroll()
                }, 1000
            )
        } else {
            // Losing hides the halo and recolours the title; the +100 labels are left untouched.
            ivBgHalo.visibility = View.GONE
            tvMatchingView.setTextColor(context.resources.getColor(R.color.textview_white_4))
        }
        //分数动画
        val animatorUserScore = ValueAnimator.ofInt(0, info.selfUser!!.score)
        // Both counters run linearly from 0 to the score over 1000 ms, the same duration as the
        // bar animations.
        animatorUserScore.duration = 1000L
        animatorUserScore.interpolator = LinearInterpolator()
        animatorUserScore.addUpdateListener { animation ->
            tvUserScore.text = "${animation.animatedValue as Int}"
        }
        val animatorMateScore = ValueAnimator.ofInt(0, info.mateUser!!.score)
        animatorMateScore.duration = 1000L
        animatorMateScore.interpolator = LinearInterpolator()
        animatorMateScore.addUpdateListener { animation ->
            tvMateScore.text = "${animation.animatedValue as Int}"
        }
        animatorUserScore.start()
        animatorMateScore.start()
    }

    /**
     * Compares team sums, so equal totals return true: 700 against 700 counts as a win. Reads info
     * with !!, so all four users must be present.
     */
    private fun isWin(): Boolean {
        return info!!.selfUser!!.score + info!!.mateUser!!.score >= info!!.competitorUser1!!.score + info!!.competitorUser2!!.score
    }

    /**
     * Starts ChatActivity for the mate's uid; the dialog stays open underneath.
     */
    private fun openChat() {
        val bundleInfo = ChatActivity.ActivityBundleInfo()
        bundleInfo.uid = info!!.mateUser!!.uid
        ActivityNavigator.startActivity(
            getContext(), ChatActivity::class.java, bundleInfo
        )
    }

    /**
     * Drops fast repeat taps, fetches the mate's friend record, sends the one-time welcome
     * message, then calls the signed like endpoint. The response decides how the cached friend is
     * updated and whether the views are swapped.
     */
    private fun sendLike() {
        if (ClickUtils.isFastClick()) {
            return
        }
        // Only the first element of the returned list is used. A null or empty list ends the like
        // silently, with no message and no request.
        UserManager.getInstance().getFriendWithCallback(info!!.mateUser!!.uid, object : UserManager.UserListCallback {
            override fun onListLoaded(list: MutableList<MatchUser>?) {
                if (!CollectionUtils.isEmpty(list)) {
                    list.let {
                        val loveUser = list!![0]
                        // The welcome message goes out before the like request, whatever the
                        // request's outcome; isMessageSent stops a retry from sending it twice.
                        sendWelcomeMessage(loveUser)
                        // The request path is /square/{currentUid}/like/{mateUid}, so uid 12
                        // liking 34 gives /square/12/like/34. signUrl signs exactly this path, so
                        // it has to match the uids passed to likeDating.
                        val path = String.format(Locale.ENGLISH, "/square/%s/like/%s", UserManager.getInstance().currentUser!!.uid, loveUser.uid)
                        val signUrl = UserManager.signUrl(path)
                        val call = ApiFactory.createApiService().likeDating(
                            UserManager.getInstance().currentUser!!.uid,
                            loveUser.uid,
                            UserManager.getInstance().currentUser!!.uid,
                            signUrl
                        )
                        call.enqueue(object : ApiCallback<BaseResponseModel<DatingActionResponse>>() {
                            override fun onSuccess(responseModel: BaseResponseModel<DatingActionResponse>) {
                                // Callbacks can arrive after the activity starts finishing; each
                                // one returns early then, so it touches no views and opens no
                                // dialogs.
                                if (activity.isFinishing) {
                                    return
                                }
                                val loveMsg = ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_NOTIFY)
                                loveMsg.fromUid = UserManager.getInstance().currentUser!!.uid
                                loveMsg.toUid = loveUser.uid
                                // A datingActionStatus of 1 is what onCreate checks before showing
                                // chat for friendState 1.
                                loveUser.datingActionStatus = 1 // liked
                                val data = responseModel.data
                                // On a mutual match the note takes the server's match time and id
                                // when the timestamp is positive. Otherwise it uses the server
                                // clock in seconds and gets no msgId. The friend record then gets
                                // status 3 and friendState 0.
                                if (data.ifMatch) {
                                    if (data.matchTimestamp > 0) {
                                        loveMsg.sendTime = data.matchTimestamp
                                        loveMsg.msgId = data.matchMsgId
                                    } else {
                                        // getServerTime is divided by 1000, so sendTime here is in
                                        // seconds.
                                        loveMsg.sendTime = NetworkTime.getServerTime() / 1000
                                    }
                                    val format = activity.getString(R.string.sc_text_wink_chat_match)
                                    // The code point is turned into a string and filled into the
                                    // format's placeholder.
                                    val heart = FormatUtils.codePointToString(0x1F495)
                                    loveMsg.body = String.format(format, heart)
                                    loveMsg.msgType = FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED
                                    loveUser.status = 3
                                    loveUser.friendState = 0
                                } else {
                                    // A one-sided like builds a like note instead; its time and id
                                    // follow the same positive-timestamp rule as the match case.
                                    val format = getContext().getString(R.string.sc_text_wink_chat_you_like_him)
                                    val love = FormatUtils.codePointToString(0x1F60D)
                                    loveMsg.body = String.format(format, love)
                                    loveMsg.msgType = FireBaseMessage.MESSAGE_TYPE_DATING_LIKE
                                    if (data.timestamp > 0) {
                                        loveMsg.sendTime = data.timestamp
                                        loveMsg.msgId = data.msgId
                                    } else {
                                        loveMsg.sendTime = NetworkTime.getServerTime() / 1000
                                    }
                                }
                                // The friend record is written back and the note saved before the
                                // views swap, so the cached record carries the new status.
                                UserManager.getInstance().updateFriend(loveUser)
                                MessageHelper.saveMessage(UserManager.getInstance().currentUser!!.uid, loveUser.uid, loveMsg)
                                lottieLike.visibility = View.GONE
                                ivChat.visibility = View.VISIBLE
                            }

                            override fun onFail(code: Int, message: String) {
                                if (activity.isFinishing) {
                                    return
                                }
                                // A failure offers a retry dialog. Cancel does nothing and OK
                                // calls sendLike again, which fetches the friend afresh; the
                                // welcome message is not resent because isMessageSent is already
                                // true.
                                DialogHelper.showTwoButtonDialog(
                                    activity,
                                    DisplayUtils.getString(activity, R.string.toast_network_error_and_retry),
                                    DisplayUtils.getString(activity, R.string.text_dialog_cancel),
                                    DisplayUtils.getString(activity, R.string.text_ok),
                                    EmptyOnClickListener,
                                    DialogInterface.OnClickListener { dialog, which -> sendLike() }
                                )
                            }

                            override fun onOtherCode(response: BaseResponseModel<DatingActionResponse>) {
                                if (activity.isFinishing) {
                                    return
                                }
                                // Code 1002 is handled like a success but saves no note: mark
                                // liked, mark matched when ifMatch is set, update the friend and
                                // show chat. Code 402 removes the friend from the cache, and other
                                // codes are ignored.
                                when (response.code) {
                                    1002 -> {
                                        loveUser.datingActionStatus = 1
                                        if (response.data.ifMatch) {
                                            loveUser.status = 3
                                            loveUser.friendState = 0
                                            UserManager.getInstance().updateFriend(loveUser)
                                        }
                                        UserManager.getInstance().updateFriend(loveUser)
                                        lottieLike.visibility = View.GONE
                                        ivChat.visibility = View.VISIBLE
                                    }
                                    402 -> UserManager.getInstance().removeFriend(loveUser.uid)
                                }
                            }

                            override fun onAfter() {
                            }

                        })
                    }
                }
            }
        })
    }

    /**
     * 私聊发一条欢迎信息
     */
    private fun sendWelcomeMessage(matchUser: MatchUser) {
        // Only the first call per dialog gets past this check. The flag is set before sending, so
        // a failed or offline send is not retried from here.
        if (isMessageSent) {
            return
        }
        isMessageSent = true
        val chatMessageModel = ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING)
        chatMessageModel.fromUid = UserManager.getInstance().currentUser!!.uid
        chatMessageModel.toUid = matchUser.uid
        chatMessageModel.msgType = FireBaseMessage.MESSAGE_TYPE_CHAT
        chatMessageModel.body = getContext().getString(R.string.snap_chat_shake_money_tree_chat_list_wow)
        chatMessageModel.sendTime = NetworkTime.getServerTime() / 1000
        // The message id is generated on the device, not taken from the server as in the like
        // notes.
        chatMessageModel.msgId = ChatMessageSender.generateMessageId()
        chatMessageModel.imageUrl = UserManager.getInstance().currentUser!!.headImg
        // When checkNetworkAndToast returns true, the message is only marked as failed and saved.
        // Otherwise it is sent with the mate's friendState and an analytics event is logged.
        if (ChatUtils.checkNetworkAndToast(getContext())) {
            chatMessageModel.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL // 初始发送状态为失败
        } else {
            ChatMessageSender.sendMessage(chatMessageModel, matchUser.friendState)
            ChallengeLauncher.trackEventName("social_chat_message_send")
        }
        // Saved locally in both branches, so the chat history holds the message whether it was
        // sent or marked failed.
        MessageHelper.saveMessage(UserManager.getInstance().currentUser!!.uid, matchUser.uid, chatMessageModel)
    }

    /**
     * Loads the image through Glide, tied to the activity, at the C_100_100 scale. A failure sets
     * the default head image, and both callbacks skip the view once the activity is finishing.
     */
    private fun loadAvatar(iv: CircleImageView, url: String, isMate: Boolean) {
        val bitmapLoader = GlideBitmapLoader.create(activity)
        bitmapLoader.setUrl(url)
        bitmapLoader.setScale(BitmapServerUtil.Scale.C_100_100)
        bitmapLoader.setCallback(object : GlideBitmapLoader.LoadCallback {
            override fun onLoadFailed() {
                if (!activity.isFinishing) {
                    iv.setImageResource(R.drawable.icon_default_user_head_image)
                }
            }

            override fun onResourceReady(bitmap: Bitmap, path: String) {
                if (!activity.isFinishing) {
                    iv.setImageBitmap(bitmap)
                }
            }
        })
        bitmapLoader.load()
    }

    companion object {
        /**
         * Log tag used for the template-width debug output in show().
         */
        val TAG = "MoneyTreeResultDialog"
    }

}
