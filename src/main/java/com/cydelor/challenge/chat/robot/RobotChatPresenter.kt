/*
 * Connects the push message handler to a RobotChatView. It registers a single
 * MessageStatusListener that adds system messages from the matched user to the view and refreshes
 * the view on send errors. register creates the listener lazily and adds it, and unregister
 * removes that same instance, so the two calls are meant to be paired.
 */
package com.cydelor.challenge.chat.robot

import android.content.Context
import com.facebook.FacebookSdk
import com.cydelor.challenge.push.callback.MessageHelper
import com.cydelor.challenge.push.callback.MessageStatusListener
import com.cydelor.challenge.push.im.server.ChatMessageModel
import com.cydelor.challenge.push.pushCore.FireBaseMessage
import com.cydelor.challenge.push.pushCore.PushMessageHandler

class RobotChatPresenter(private val context: Context, val view: RobotChatView) {

    private var pushListener: MessageStatusListener? = null

    fun createListener() {
        // Kept when it exists: initViews runs again once the system user arrives, and a new one
        // would leave the registered listener in place after unregister.
        pushListener = pushListener ?: object : MessageStatusListener {
            // Adds only system messages from the matched user. It returns true for every message
            // from that user, system or not, and returns false for other senders or when
            // conversion yields null.
            override fun onReceive(fireBaseMessage: FireBaseMessage): Boolean {
                if (fireBaseMessage.fromUid == view.matchUser.uid && fireBaseMessage.isSystemMessage()) {
                    val m = MessageHelper.toChatMessageModel(context, fireBaseMessage)
                            ?: return false
                    view.addMessage(m)
                }
                return view.matchUser.uid == fireBaseMessage.fromUid
            }

            override fun onSendSuccess(chatMessageModel: ChatMessageModel) {}

            override fun onError(code: Int, chatMessageModel: ChatMessageModel) {
                // Every error refreshes the list, but only code 301 also calls onAuthExpired and
                // sets sendType to 3.
                if (code == 301) {
                    view.onAuthExpired()
                    view.matchUser.sendType = 3
                }
                view.refreshList()
            }
        }
    }

    fun register() {
        if (pushListener == null) {
            createListener()
        }
        PushMessageHandler.addListener(pushListener)
    }

    fun unregister() {
        PushMessageHandler.removeListener(pushListener)
    }
}
