/*
 * Called by the presenter: matchUser gives the uid used to filter push messages, and the other
 * members update the screen.
 */
package com.cydelor.challenge.chat.robot

import com.cydelor.challenge.push.im.server.ChatMessageModel
import com.cydelor.challenge.server.model.MatchUser

interface RobotChatView {
    fun onAuthExpired()

    fun refreshList()

    fun addMessage(chatMessageModel: ChatMessageModel)

    val matchUser: MatchUser

}
