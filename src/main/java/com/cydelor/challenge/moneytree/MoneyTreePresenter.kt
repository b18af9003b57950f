/*
 * Drives one money tree round through the screen's MoneyTreeListener. joinRoom fetches the room,
 * room pushes reload the players or start the result fetch, startShakeListening counts shakes into
 * score, reportShakeData sends that score once, and getMoneyTreeResult loads the final scores with
 * delayed retries. The room held in info is shared by all requests: those that need its id do
 * nothing without one, and answers replace it. Every request signs its path with the user's uid
 * and answers through RoundCallback, which drops results once listener.isSelfReady() is true.
 */
package com.cydelor.challenge.moneytree

import android.app.Activity
import com.cydelor.challenge.api.ApiFactory
import com.cydelor.challenge.base.ApiCallback
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.push.callback.MessageStatusListener
import com.cydelor.challenge.push.im.server.ChatMessageModel
import com.cydelor.challenge.push.pushCore.FireBaseMessage
import com.cydelor.challenge.push.pushCore.PushMessageHandler
import com.cydelor.challenge.server.response.BaseResponseModel
import com.cydelor.common.utils.DisplayUtils
import java.util.Locale

/**
 * Runs one money tree round for the screen: joins a room, follows the room's pushes, counts the
 * player's shakes, reports them and fetches the result.
 */
class MoneyTreePresenter(private val activity: Activity, private val listener: MoneyTreeListener) {
    /**
     * The current room, replaced by answers that carry one; null before joining and after
     * exitRoom.
     */
    private var info: MoneyTreeInfo? = null
    /**
     * True while a report is in flight or done, so the score is sent once per round. It goes back
     * to false when the report fails, and the screen can also set it through setSubReported.
     */
    private var subReported = false
    /**
     * Failed result fetches so far; nothing here resets it, so setRetryCount is the only way to
     * give a new round fresh retries.
     */
    private var retryCount = 0
    private var score = 0
    private var shakeDetector: ShakeDetector? = null
    /**
     * True once the final scores have loaded; cleared when setMoneyTreeInfo is given null.
     */
    private var resultReady = false

    val moneyTreeInfo: MoneyTreeInfo? get() = info
    /**
     * With no room the player count is 0, so the room counts as full only at 4 or more players.
     */
    val isRoomFull: Boolean get() = (info?.coinTreePlayers?.size ?: 0) >= ROOM_SIZE
    val isResultReady: Boolean get() = resultReady

    private val pushListener = object : MessageStatusListener {
        override fun onReceive(message: FireBaseMessage): Boolean {
            // Pushes only matter during a round.
            if (!message.isShakeMoneyTreeMessage || !listener.isFinished() || listener.isSelfReady()) return false
            // A push is skipped unless it is a money tree push, listener.isFinished() is true and
            // the player isn't ready yet. The score-result type fetches the final scores. Every
            // other money tree type reloads the players, and the ready-for-play type also marks
            // the room as closed. False is returned in every case.
            if (message.msgType == FireBaseMessage.MESSAGE_TYPE_SHAKE_MONEY_TREE_SCORE_REUST) {
                getMoneyTreeResult()
            } else {
                loadPlayers(message.msgType == FireBaseMessage.MESSAGE_TYPE_SHAKE_MONEY_TREE_READY_FOR_PLAY)
            }
            return false
        }

        override fun onError(code: Int, message: ChatMessageModel) {}
        override fun onSendSuccess(message: ChatMessageModel) {}
    }

    fun setMoneyTreeInfo(info: MoneyTreeInfo?) {
        this.info = info
        if (info == null) resultReady = false
    }

    fun setSubReported(reported: Boolean) {
        subReported = reported
    }

    fun setRetryCount(count: Int) {
        retryCount = count
    }

    fun registerPushListener() = PushMessageHandler.addListener(pushListener)

    fun unregisterPushListener() = PushMessageHandler.removeListener(pushListener)

    private fun uid(): String = UserManager.getInstance().currentUser.uid

    /**
     * The path's %s takes the uid before signing, so "/ctree/%s/join" becomes "/ctree/<uid>/join".
     */
    private fun sign(path: String): String? = UserManager.signUrl(String.format(Locale.US, path, uid()))

    /** A reply whose code marks the login as invalid asks the screen to log in again. */
    private abstract inner class RoundCallback<T> : ApiCallback<BaseResponseModel<T>>() {
        // Any unexpected code ends the loading state. Codes that isAccountException accepts send
        // the screen to onAccountInvalid, and all others go to failed(). Nothing is reported once
        // the player is ready.
        override fun onOtherCode(response: BaseResponseModel<T>) {
            if (listener.isSelfReady()) return
            listener.onLoadingFinished()
            if (isAccountException(response.code)) listener.onAccountInvalid() else failed()
        }

        override fun onFail(errorCode: Int, errorMsg: String?) {
            if (listener.isSelfReady()) return
            listener.onLoadingFinished()
            failed()
        }

        // By default a failure resets the screen; a request can override this with its own
        // handling.
        open fun failed() = listener.onReset()
    }

    fun joinRoom() {
        // The screen shows its loading state before the request goes out; the answer ends it
        // through onLoadingFinished unless the player is already ready.
        listener.onRefresh()
        ApiFactory.createApiService().joinMoneyTree(uid(), uid(), sign("/ctree/%s/join"))
            .enqueue(object : RoundCallback<MoneyTreeInfo>() {
                override fun onSuccess(response: BaseResponseModel<MoneyTreeInfo>) {
                    if (listener.isSelfReady()) return
                    listener.onLoadingFinished()
                    // An answer without data counts as a failure and resets the screen.
                    info = response.data ?: return failed()
                    listener.onRoomJoined(info!!)
                }
            })
    }

    private fun loadPlayers(ready: Boolean) {
        val roomId = info?.roomId ?: return
        // Kotlin fills $roomId into the path first, so only the uid goes into the %s when signing.
        ApiFactory.createApiService().getMoneyTreePlayers(uid(), roomId, uid(), sign("/ctree/%s/players/$roomId"))
            .enqueue(object : RoundCallback<MoneyTreeInfo>() {
                override fun onSuccess(response: BaseResponseModel<MoneyTreeInfo>) {
                    if (listener.isSelfReady() || response.data == null) return
                    info = response.data
                    if (ready) listener.onRoomClosed(info) else listener.onRoomJoined(info!!)
                }

                // A failed reload leaves the round as it is instead of resetting the screen.
                override fun failed() {}
            })
    }

    fun exitRoom() {
        val roomId = info?.roomId ?: return
        ApiFactory.createApiService().exitMoneyTree(uid(), roomId, uid(), sign("/ctree/%s/exit"))
            .enqueue(object : RoundCallback<Boolean>() {
                // The exit's answer is ignored in every case, and info is cleared at once without
                // waiting for it.
                override fun onSuccess(response: BaseResponseModel<Boolean>) {}
                override fun onOtherCode(response: BaseResponseModel<Boolean>) {}
                override fun onFail(errorCode: Int, errorMsg: String?) {}
            })
        info = null
    }

    /** Counts the player's shakes from now on; each shake adds one point. */
    fun startShakeListening() {
        // Each listening starts from zero. The old detector is unregistered first, so two
        // detectors can't count at once.
        score = 0
        shakeDetector?.unregisterSensor()
        shakeDetector = ShakeDetector(activity).apply {
            setOnShakeListener(object : ShakeDetector.OnShakeListener {
                override fun onShake(speed: Double) {
                    // The true flag marks this local count; the total reported by reportShakeData
                    // is passed with false.
                    score++
                    listener.onScoreChanged(score, true)
                }
            })
        }
    }

    /** The round is over: shakes no longer count. */
    fun startShake() = stopShake()

    fun stopShake() {
        shakeDetector?.unregisterSensor()
        shakeDetector = null
    }

    /** Sends the shakes counted so far; the room's answer carries the team's score. */
    fun reportShakeData() {
        val roomId = info?.roomId ?: return
        // subReported is set before sending, so a second call while the first is in flight stops
        // here.
        if (subReported) return
        subReported = true
        ApiFactory.createApiService().getSubReport(uid(), roomId, score, uid(), sign("/ctree/%s/sub/report"))
            .enqueue(object : RoundCallback<MoneyTreeInfo>() {
                override fun onSuccess(response: BaseResponseModel<MoneyTreeInfo>) {
                    val room = response.data ?: return
                    if (listener.isSelfReady()) return
                    info = room
                    // The team total is the player's score plus the mate's, with a missing one
                    // counting as 0: 12 and 9 give 21.
                    listener.onScoreChanged((room.selfUser?.score ?: 0) + (room.mateUser?.score ?: 0), false)
                }

                // Only the guard is cleared, so the score can be sent again. The screen is not
                // reset, though loading still ends.
                override fun failed() {
                    subReported = false
                }
            })
    }

    /** Fetches the final scores; a failed fetch is tried again up to MAX_RETRY times. */
    fun getMoneyTreeResult() {
        val roomId = info?.roomId ?: return
        ApiFactory.createApiService().getMoneyTreeResult(uid(), roomId, uid(), sign("/ctree/%s/result/$roomId"))
            .enqueue(object : RoundCallback<List<MoneyTreeUser>>() {
                override fun onSuccess(response: BaseResponseModel<List<MoneyTreeUser>>) {
                    if (listener.isSelfReady()) return
                    val players = response.data ?: return failed()
                    // The room is rebuilt from its id and a mutable copy of the players, replacing
                    // the earlier room data.
                    info = MoneyTreeInfo(roomId, players.toMutableList())
                    resultReady = true
                    listener.showResultDialog()
                }

                override fun failed() {
                    // retryCount is compared before it grows. Starting at 0, failures at counts 0,
                    // 1 and 2 retry after 1000 ms, and the failure at 3 resets the screen. An
                    // account-invalid answer goes to onAccountInvalid and never reaches this.
                    if (retryCount++ < MAX_RETRY) {
                        DisplayUtils.postDelayed({ getMoneyTreeResult() }, 1000L)
                    } else {
                        listener.onReset()
                    }
                }
            })
    }

    companion object {
        /**
         * Number of players in a full room.
         */
        private const val ROOM_SIZE = 4
        private const val MAX_RETRY = 3
    }
}
