/*
 * Operations the chat screen asks for: counts, friend lists, gifts, unmatching and pinning.
 */
package com.cydelor.challenge.chat

interface ChatPresenter {
    fun loadLikedCount(loadMyLikeCount: Int)
    fun loadMatchUsers()
    fun loadGifts()
    fun unmatch(uid: String, cancelReason: String)
    fun toggleTop(uid: String)
}
