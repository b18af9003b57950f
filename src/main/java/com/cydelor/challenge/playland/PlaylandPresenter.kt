/*
 * Connects the playland screen to data and push messages by forwarding results to a PlaylandView.
 * Dating status, sign-in data and hot users come from an ActivityRepository, and errors are
 * dropped except in the hot-user load. A push listener, added and removed by the caller through
 * register and unregister, turns game messages into view calls. A GameInviteManager built in init
 * reports invite events. An accepted invite shows a dialog for one second and then opens the
 * chat/game route.
 */
package com.cydelor.challenge.playland

import android.app.Activity
import android.content.Intent
import com.melnetor.selfie.route.Router
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.gold.SignInModel
import com.cydelor.challenge.login.LoginPresenter
import com.cydelor.challenge.push.callback.MessageHelper
import com.cydelor.challenge.push.callback.MessageStatusListener
import com.cydelor.challenge.push.im.server.ChatMessageModel
import com.cydelor.challenge.push.pushCore.FireBaseMessage
import com.cydelor.challenge.push.pushCore.PushMessageHandler
import com.cydelor.challenge.server.model.GameInviteInfo
import com.cydelor.challenge.user.HotUserModel
import com.cydelor.challenge.util.ChatUtils
import com.cydelor.challenge.util.PackageInfo
import com.cydelor.challenge.vote.DatingStatusResponse
import com.cydelor.common.utils.AssertUtils
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.LogUtils
import com.cydelor.login.LoginFacade
import com.cydelor.login.server.LoginResultModel
import com.cydelor.login.thirdLogin.ThirdLoginListener
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart
import org.json.JSONException
import org.json.JSONObject

class PlaylandPresenter(private val activity: Activity, val view: PlaylandView) {
    private val gameModel: ActivityRepository
    var unreadCount = 0
    /**
     * Created on the first registration and kept afterwards, so every register and unregister call
     * works on the same instance.
     */
    private var messageListener: MessageStatusListener? = null
    /**
     * Built in init; listening is restarted when an invite reaches state 1 and stopped just before
     * the chat route opens.
     */
    val inviteManager: GameInviteManager?
    fun registerMessageListener() {
        if (messageListener == null) {
            messageListener = object : MessageStatusListener {
                override fun onReceive(message: FireBaseMessage): Boolean {
                    try {
                        // Ring-call messages carry a JSON body, and only a gameFlag equal to "102"
                        // reaches the view; optString's default for a missing key never matches.
                        if (message.msgType == FireBaseMessage.MESSAGE_RING_CALLS) {
                            val gameNotify = JSONObject(message.body)
                            val flag = gameNotify.optString("gameFlag")
                            if ("102" == flag) {
                                view.onGameAccepted()
                            }
                        } else if (message.msgType == FireBaseMessage.MESSAGE_TYPE_DATING_DATING) {
                            view.onGameClosed()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // False is returned for every message, whether or not it was handled.
                    return false
                }

                override fun onError(code: Int, message: ChatMessageModel) {}
                override fun onSendSuccess(message: ChatMessageModel) {}
            }
        }
        PushMessageHandler.addListener(messageListener!!)
    }

    /**
     * Asks the repository for activity status and passes the response, which may be null, to
     * showDatingStatus; on error the view gets nothing.
     */
    fun queryDatingStatus() {
        gameModel.queryActivityStatus(object : ActivityRepository.DatingStatusCallback {
            override fun onDatingStatus(status: DatingStatusResponse?) {
                view.showDatingStatus(status)
            }

            override fun onError(errorCode: Int, msg: String?) {}
        })
    }

    /**
     * The sign-in result goes straight to the view, and failures are ignored.
     */
    fun querySignIn() {
        gameModel.requestSignIn(object : ActivityRepository.SignInCallback {
            override fun onSignedIn(model: SignInModel?) {
                view.showSignIn(model)
            }

            override fun onError(errorCode: Int, msg: String?) {}
        })
    }

    /**
     * Unlike queryDatingStatus, this uses the repository's dating-status query and sends the
     * result to updateDatingStatus instead.
     */
    fun refreshDatingStatus() {
        gameModel.queryDatingStatus(object : ActivityRepository.DatingStatusCallback {
            override fun onDatingStatus(response: DatingStatusResponse?) {
                view.updateDatingStatus(response)
            }

            override fun onError(errorCode: Int, msg: String?) {}
        })
    }

    /**
     * Does nothing if register was never called; the field is kept, so a later register adds the
     * same instance again.
     */
    fun unregisterMessageListener() {
        if (messageListener != null) {
            PushMessageHandler.removeListener(messageListener!!)
        }
    }

    /**
     * Reached only from an accepted invite after the one-second delay. It returns early when the
     * view blocks games. Otherwise it removes the pending invite for this user, friend and game
     * type, picks the chat type, stops invite listening, and opens the game route.
     */
    private fun openChatRoom(friendUid: String, roomId: String, gameType: String) {
        if (view.isGameBlocked()) {
            return
        }
        MessageHelper.removeGameInvite(UserManager.getInstance().currentUser!!.uid, friendUid, gameType)
        // The language of this locale is passed to the game route as the language extra.
        val locale = DisplayUtils.getResources(activity).configuration.locale
        LogUtils.logDebug("AppGame", "open game from playland")
        val chatType: Int
        if (UserManager.getInstance().getFriend(friendUid) == null) {
            // Friend not cached yet: use the default chat type and fetch the friend's status
            chatType = 2
            // MatchListCallback ignores the result, so this launch keeps the default chat type
            // either way.
            UserManager.getInstance().fetchFriendStatus(friendUid, MatchListCallback)
        } else {
            val info = UserManager.getInstance().getFriend(friendUid)
            chatType = info!!.chatType
        }
        if (inviteManager != null) {
            inviteManager.stopListening()
        }
        if (activity != null) {
            // These extras are what the game route receives: both uids, room, language, game type,
            // chat type, the beta flag, and the current user's token.
            Router.getInstance().build("chat/game")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("myUid", UserManager.getInstance().currentUser!!.uid)
                .putExtra("friendUid", friendUid)
                .putExtra("roomId", roomId)
                .putExtra("language", locale.language)
                .putExtra("gameType", gameType)
                .putExtra("openChat", true)
                .putExtra("friendType", chatType)
                .putExtra("isBate", AssertUtils.isBeta())
                .putExtra("token", UserManager.getInstance().currentUser!!.token)
                .exec(activity)
        }
    }

    /**
     * The source value plays no part in the request; it is handed back to showHotUsers with the
     * list on success, or with null on error.
     */
    fun loadHotUsers(source: Int) {
        gameModel.fetchHotUsers(activity, object : ActivityRepository.HotUsersCallback {
            override fun onHotUsers(users: List<HotUserModel>?) {
                view.showHotUsers(source, users)
            }

            override fun onError(errorCode: Int, msg: String?) {
                // Once the activity is finishing, the error leaves the view untouched.
                if (activity == null || activity.isFinishing) {
                    return
                }
                view.showHotUsers(source, null)
                // Only in the lite app and only for error 301 is the login token validated; on
                // success the returned login result is stored through UserManager.onLogin.
                if (PackageInfo.isSnapLiteApp() && errorCode == 301) {
                    LoginFacade.validateLoginToken(activity, object : ThirdLoginListener {
                        override fun onLoginSuccess(userInfo: LoginResultModel, isFirstLogin: Boolean) {
                            UserManager.getInstance().onLogin(userInfo)
                            // Validation completes later, so the activity is checked again before
                            // the login flow continues.
                            if (activity != null && !activity.isFinishing) {
                                LoginPresenter.onLoginSuccess(activity, true)
                            }
                        }

                        override fun onError(errorCode: Int, errorMessage: String) {}
                        override fun onUserInfo(user: UserInfoFromThirdPart) {}
                        override fun cancel() {}
                    }, PackageInfo.getAppType())
                }
            }
        })
    }

    init {
        // Assigned here, so it exists before any query method can run.
        gameModel = ActivityRepository()
        inviteManager = GameInviteManager(activity, object : GameInviteManager.InviteListener {
            override fun onGameAccepted(gameInviteInfo: GameInviteInfo) {
                // The invite dialog is shown, and after 1000 ms it is dismissed and openChatRoom
                // runs, which can still return early when games are blocked.
                view.showInviteDialog()
                DisplayUtils.postDelayed(object : Runnable {
                    override fun run() {
                        view.dismissInviteDialog()
                        openChatRoom(gameInviteInfo.friendId, gameInviteInfo.roomId, gameInviteInfo.gameId)
                    }
                }, 1000L)
            }

            override fun onInviteChanged(info: GameInviteInfo?) {
                // A null invite is reported as a network error.
                if (info == null) {
                    ChatUtils.showNetworkError(activity)
                } else {
                    // Only state 1 restarts listening; every other state is ignored.
                    if (info.state == 1) {
                        if (inviteManager != null) {
                            inviteManager.startListening()
                        }
                    }
                }
            }

            override fun onActionCallBack(success: Boolean, action: Int, code: Int) {
                // Only action 2 is handled: loading is hidden, a failure shows the network error,
                // and code 1004 is passed on as a rejection whether or not the action succeeded.
                if (action == 2) {
                    view.hideLoading()
                    if (!success) {
                        ChatUtils.showNetworkError(activity)
                    }
                    if (code == 1004) {
                        view.onInviteRejected()
                    }
                }
            }
        })
    }
}
