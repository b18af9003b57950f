/*
 * Callbacks that PlaylandPresenter drives: data results, push and invite events, and dialog or
 * loading control; isGameBlocked lets the view stop a chat from opening.
 */
package com.cydelor.challenge.playland

import com.cydelor.challenge.gold.SignInModel
import com.cydelor.challenge.user.HotUserModel
import com.cydelor.challenge.vote.DatingStatusResponse

interface PlaylandView {
    fun showSignIn(signInModel: SignInModel?)
    fun showDatingStatus(status: DatingStatusResponse?)
    fun updateDatingStatus(status: DatingStatusResponse?)
    fun showHotUsers(source: Int, users: List<HotUserModel>?)
    fun onInviteRejected()
    fun onGameAccepted()
    fun onGameClosed()
    fun isGameBlocked(): Boolean
    fun showInviteDialog()
    fun dismissInviteDialog()
    fun hideLoading()
}
