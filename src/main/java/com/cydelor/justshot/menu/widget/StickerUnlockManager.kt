/*
 * Tracks stickers unlocked one at a time and lets each unlock lapse one day after it was recorded,
 * unless the user is VIP. unlockSticker adds the id to a stored string set and stamps the current
 * time under a key built from that id; isStickerUnlocked and getValidUnlockedStickerId read both
 * back and compare the stamp with now. Ids stay in the set after they lapse, so expiry depends
 * only on the timestamp.
 */
package com.cydelor.justshot.menu.widget

import com.cydelor.AppConfig
import com.cydelor.util.AppPrefs
import com.cydelor.util.MMKVHelper

object StickerUnlockManager {
    fun isStickerUnlocked(stickerId: String): Boolean {
        if (AppConfig.getInstance().isVip()) {
            return true
        }
        val unlockedStickerIds =
            MMKVHelper.decodeValue("key_unlock_sticker_pay_video_ad", mutableSetOf("")) as MutableSet<String>
        if (unlockedStickerIds.contains(stickerId)) {
            val nowTime = System.currentTimeMillis()
            val unlockTime = MMKVHelper.decodeValue(
                "key_unlock_sticker_pay_video_ad_time" + stickerId,
                0L
            ) as Long
            // An unlock stays valid for one day
            val interval: Long = 24 * 60 * 60 * 1000
            // Example: unlocked at 1,000 ms and checked at 86,401,001 ms gives 86,400,001, just
            // over the 86,400,000 ms day, so the unlock has lapsed; exactly one day still counts
            // as valid.
            val expireTime: Long = nowTime - unlockTime
            if (expireTime > interval) {
                return false
            } else {
                return true
            }
        }
        return false
    }

    fun unlockSticker(stickerId: String) {
        val unlockedStickerIds =
            MMKVHelper.decodeValue("key_unlock_sticker_pay_video_ad", mutableSetOf("")) as MutableSet<String>
        if (!unlockedStickerIds.contains(stickerId)) {
            unlockedStickerIds.add(stickerId)
            MMKVHelper.encodeValue("key_unlock_sticker_pay_video_ad", unlockedStickerIds)
        }
        // The time is rewritten even when the id was already in the set, so unlocking again
        // restarts the one-day window.
        MMKVHelper.encodeValue(
            "key_unlock_sticker_pay_video_ad_time" + stickerId,
            System.currentTimeMillis()
        )
    }

    /**
     * Returns the default sticker from preferences, or -1 only when that sticker is in the
     * unlocked set and its day has passed; a sticker never unlocked is returned unchanged, and VIP
     * status is not checked here.
     */
    fun getValidUnlockedStickerId(): Int {
        val stickerId: Int = AppPrefs.getDefaultStickerResId()
        val unlockedStickerIds =
            MMKVHelper.decodeValue("key_unlock_sticker_pay_video_ad", mutableSetOf("")) as MutableSet<String>
        if (unlockedStickerIds.contains(stickerId.toString())) {
            val nowTime = System.currentTimeMillis()
            val unlockTime = MMKVHelper.decodeValue(
                "key_unlock_sticker_pay_video_ad_time" + stickerId,
                0L
            ) as Long
            val interval: Long = 24 * 60 * 60 * 1000
            val expireTime: Long = nowTime - unlockTime
            if (expireTime > interval) {
                return -1
            } else {
                return stickerId
            }
        }
        return stickerId
    }
}
