/*
 * Orders match users for the chat list. Dating-live users come first, then higher isTop comes
 * first. Within equal isTop, pinned users put systemUser first and then higher isNew, while
 * unpinned users sort by newest updateTime.
 */
package com.cydelor.challenge.chat

import com.cydelor.challenge.server.model.MatchUser

private object ChatListActivityMatchUserComparator : Comparator<MatchUser> {
    override fun compare(user: MatchUser, user1: MatchUser): Int {
        return if (user.isDatingLiveUser) {
            if (!user1.isDatingLiveUser) {
                -1
            } else 0
        } else if (user1.isDatingLiveUser && !user.isDatingLiveUser) {
            1
        } else if (user.isDatingLiveUser && user1.isDatingLiveUser) {
            0
        } else if (user.isTop == user1.isTop) {
            if (user.isTop == 1) { // 有置顶好友时，系统用户排在置顶前
                if ("systemUser" == user.uid) {
                    if ("systemUser" == user1.uid) 0 else -1
                } else if ("systemUser" == user1.uid) {
                    1
                } else (user1.isNew - user.isNew).toInt()
            } else user1.updateTime.compareTo(user.updateTime)
        } else user1.isTop - user.isTop
    }
}
