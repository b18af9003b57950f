/*
 * Holds a room id and its player list, and works out the current user, their teammate and up to
 * two opponents. It does this by comparing each player's uid and group with the user that
 * UserManager reports as logged in. The constructor stores the current user's group in mateGroup,
 * and every getter depends on that value. A getter caches the first non-null result it finds and
 * never clears it.
 */
package com.cydelor.challenge.moneytree

import com.cydelor.challenge.config.UserManager
import java.io.Serializable

class MoneyTreeInfo(roomId: String, coinTreePlayers: MutableList<MoneyTreeUser>?) : Serializable {
    var roomId: String = ""
    var mateGroup: String = ""
    var coinTreePlayers: MutableList<MoneyTreeUser>? = null

    var cacheSelfUser: MoneyTreeUser? = null
    var cacheMateUser: MoneyTreeUser? = null
    var cacheCompetitorUser1: MoneyTreeUser? = null
    var cacheCompetitorUser2: MoneyTreeUser? = null

    init {
        this.roomId = roomId
        this.coinTreePlayers = coinTreePlayers
        // A null list throws here. If more than one entry has the current uid, the group of the
        // last one wins.
        for( user in this.coinTreePlayers!!) {
            if( user.uid == UserManager.getInstance().currentUser.uid) {
                mateGroup = user.group
            }
        }

        cacheSelfUser = null
        cacheMateUser = null
        cacheCompetitorUser1 = null
        cacheCompetitorUser2 = null
    }

    /**
     * The cache is set only on a match, so a lookup that finds nothing scans the list again on
     * every call.
     */
    val selfUser: MoneyTreeUser? get() {
        if(cacheSelfUser != null) return cacheSelfUser
        for(user in coinTreePlayers!!) {
            if( user.uid == UserManager.getInstance().currentUser.uid) {
                cacheSelfUser = user
                return user
            }
        }
        return null
    }

    val mateUser: MoneyTreeUser? get() {
        if(cacheMateUser != null) return cacheMateUser
        for(user in coinTreePlayers!!) {
            // The teammate is the first player in the same group whose uid is not the current
            // user's.
            if( user.group == mateGroup && user.uid != UserManager.getInstance().currentUser.uid) {
                cacheMateUser = user
                return user
            }
        }
        return null
    }

    /**
     * This returns the first player outside mateGroup in list order. For example, with [A(g1),
     * B(g2), C(g2)] and mateGroup g1, this gives B and competitorUser2 gives C.
     */
    val competitorUser1: MoneyTreeUser? get() {
        if(cacheCompetitorUser1 != null) return cacheCompetitorUser1
        for(user in coinTreePlayers!!) {
            if( user.group != mateGroup ) {
                cacheCompetitorUser1 = user
                return user
            }
        }

        return null
    }

    val competitorUser2: MoneyTreeUser? get() {
        if(cacheCompetitorUser2 != null) return cacheCompetitorUser2
        var user: MoneyTreeUser? = null
        // Keeps the last match. With two opponents this differs from competitorUser1; with one
        // opponent both return the same user.
        for(item in coinTreePlayers!!) {
            if( item.group != mateGroup ) {
                user = item
            }
        }
        cacheCompetitorUser2 = user
        return cacheCompetitorUser2
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
