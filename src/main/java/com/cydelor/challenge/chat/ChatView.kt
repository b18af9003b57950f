package com.cydelor.challenge.chat

import com.cydelor.challenge.server.model.MatchUser
import com.cydelor.challenge.server.model.StrangerUser

interface ChatView {
    fun onLikedCountLoaded(likedCount: Int)
    fun onMatchUsersLoaded(users: List<MatchUser>, type: Int)
    fun onStrangersLoaded(isSuccess: Boolean, users: List<StrangerUser>?)
    /**
     * actionToggleTop carries the presenter's result codes 1 to 5, not only outcomes of toggling a
     * pin.
     */
    fun onActionResult(actionToggleTop: Int, uid: String, s: String?)
}
