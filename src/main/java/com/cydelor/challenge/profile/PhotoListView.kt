/*
 * Declares the callbacks of a photo list screen: loading state, paged photos, error codes,
 * progress, range updates and refresh.
 */
package com.cydelor.challenge.profile

import com.cydelor.challenge.bean.PhotoList

interface PhotoListView {
    fun showLoading()
    fun showPhotos(photoList: PhotoList)
    fun setHasMore(hasMore: Boolean)
    fun showErrorCode(errorCode: Int)
    fun setProgress(percent: Int)
    fun updateRange(start: Int, end: Int)
    fun hideLoading()
    fun refresh()
    fun isEmpty(): Boolean
}
