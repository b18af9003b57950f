/*
 * User-list callback that discards whatever list it receives; the presenter passes it when
 * fetching a friend's status.
 */
package com.cydelor.challenge.playland

import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.server.model.MatchUser

internal object MatchListCallback : UserManager.UserListCallback {
    override fun onListLoaded(users: List<MatchUser>?) {}
}
