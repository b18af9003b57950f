/*
 * Contract for a letter screen: loading and refresh indicators, showing a letter, errors, toasts,
 * unread count, and an active flag.
 */
package com.cydelor.challenge.postoffice

import com.cydelor.challenge.bean.Letter

interface PostOfficeView {
    fun setRefreshing(refreshing: Boolean)
    fun showLetter(letter: Letter)
    fun hideLoading()
    fun showLoading()
    fun showError(msg: String?)
    fun showToast(msg: String)
    fun onRefreshComplete()
    fun showUnreadCount(unreadCount: Int)
    val isActive: Boolean
}
