/*
 * Loads a user's photo feed page by page and sends delete, visibility and appeal requests for
 * single photos, passing results to a PhotoListView. The PhotoList and loading flag persist
 * between calls to loadNextPage, so only one feed request runs at a time and each new page is
 * joined onto the photos already held. Every request path is built from the signed-in user's uid
 * and signed before the call. Most callbacks return early when view.isEmpty() is true. In the
 * feed, delete and visibility requests, codes for which isAccountException is true make the view
 * refresh and show a token-invalid toast.
 */
package com.cydelor.challenge.profile

import android.content.Context
import com.cydelor.challenge.R
import com.cydelor.challenge.api.ApiFactory
import com.cydelor.challenge.base.ApiCallback
import com.cydelor.challenge.bean.PhotoList
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.server.response.BaseResponseModel
import com.cydelor.challenge.util.NetworkUtils
import com.cydelor.challenge.util.ToastUtils
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.LogUtils
import java.util.HashMap
import java.util.Locale

class UserPhotoPresenter(
        private val context: Context,
        private val view: PhotoListView
) {
    /**
     * The tag labels the callbacks' debug log lines.
     */
    companion object {
        private var tag = "UserPhotoPresenter"

        fun getTag(): String {
            return tag
        }
    }

    /**
     * Holds every photo loaded so far plus the paging fields of the latest response. Null means
     * nothing has loaded yet, which loadNextPage treats as a first load.
     */
    private var photoList: PhotoList? = null
    /**
     * True while a feed request is in flight, so overlapping loadNextPage calls return at once.
     * Each feed callback clears it once past its isEmpty check.
     */
    private var loading = false
    /**
     * Passed through UserManager.resolveSystemUserId to form the second uid segment of the feed
     * path.
     */
    private var targetUid: String? = ""

    fun setTargetUid(targetUid: String?) {
        this.targetUid = targetUid
    }

    fun getTargetUid() = targetUid

    fun getView() = view

    fun getPhotoList() = photoList

    /**
     * Returns the same value as getPhotoList(), as a property.
     */
    val mPhotoList: PhotoList? get() = photoList

    /**
     * Replacing the list also replaces the paging state. Setting null makes the next loadNextPage
     * start again from page 1.
     */
    fun setPhotoList(list: PhotoList?) {
        photoList = list
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun getContext() = context

    fun loadNextPage() {
        if (loading) {
            return
        }
        // Without a signed-in user there is no uid to ask for the feed with.
        UserManager.getInstance().getCurrentUser() ?: return
        loading = true
        // Records whether this call moved mCurrPage forward, so a failed response can move it
        // back. For example, with mCurrPage 2 and mTotalPage 5 the request asks for page 3, and a
        // failure restores 2.
        var advanced = false
        val params = HashMap<String, Any>()
        params["pageSize"] = 10.toString()
        // A first load asks for page 1 and tells the view that more pages may follow.
        if (photoList == null) {
            params["page"] = "1"
            view.setHasMore(true)
        } else {
            val currPage = photoList!!.mCurrPage
            // On the last page (mCurrPage equal to mTotalPage) the page is not advanced. The same
            // page number is sent again, and advanced stays false, so nothing is rolled back on
            // failure.
            if (currPage < photoList!!.mTotalPage) {
                photoList!!.mCurrPage = currPage + 1
                advanced = true
            }
            params["page"] = photoList!!.mCurrPage.toString()
            // Sends the mCreateTime of the last photo held as startTime. An empty list sends no
            // startTime.
            if (photoList?.mList?.isNotEmpty() == true) {
                params["startTime"] = photoList!!.mList[photoList!!.mList.size - 1].mCreateTime.toString()
            }
        }
        val hashTarget = UserManager.resolveSystemUserId(targetUid)
        // The signature is computed over this exact path string, so any change to the path format
        // has to reach signUrl as well. The same uid also goes into the call as separate
        // arguments.
        val url = String.format(Locale.US, "/user/%s/feed/%s/list", UserManager.getInstance().getCurrentUser()!!.uid, hashTarget)
        val sign = UserManager.signUrl(url)
        ApiFactory.createApiService()
                .getUserFeed(UserManager.getInstance().getCurrentUser()!!.uid, hashTarget, params, UserManager.getInstance().getCurrentUser()!!.uid, sign)
                .enqueue(object : ApiCallback<BaseResponseModel<PhotoList>>() {
                    // Clears the loading flag and rolls back an advanced page, so the next call
                    // asks for the same page again. With nothing loaded yet, the view's loading
                    // state is hidden and then shown again.
                    override fun onFail(code: Int, msg: String?) {
                        if (view.isEmpty()) {
                            return
                        }
                        if (photoList == null) {
                            view.hideLoading()
                        }
                        loading = false
                        if (photoList == null) {
                            view.showLoading()
                        } else if (advanced) {
                            photoList!!.mCurrPage--
                        }
                        LogUtils.logDebug(getTag(), "getUserPhotoList onFail$msg$code")
                    }

                    // Handles paging and loading the same way as onFail. An account-error code
                    // also refreshes the view and shows the token-invalid toast.
                    override fun onOtherCode(response: BaseResponseModel<PhotoList>) {
                        if (view.isEmpty()) {
                            return
                        }
                        if (photoList == null) {
                            view.hideLoading()
                        }
                        loading = false
                        LogUtils.logDebug(getTag(), "isEmptyPhotoFeed onOtherCode" + response.data)
                        if (isAccountException(response.code) && !view.isEmpty()) {
                            view.refresh()
                            ToastUtils.showShortToast(context, DisplayUtils.getString(context, R.string.text_token_invalid))
                        }
                        if (photoList == null) {
                            view.showLoading()
                        } else if (advanced) {
                            photoList!!.mCurrPage--
                        }
                    }

                    // Only non-null data changes state. The first page becomes the list. For a
                    // later page, the held photos are inserted before the new ones with addAll(0,
                    // …), giving old then new, and the response object replaces photoList,
                    // bringing the server's mCurrPage and mTotalPage. Null data only clears
                    // loading.
                    override fun onSuccess(model: BaseResponseModel<PhotoList>?) {
                        if (view.isEmpty()) {
                            return
                        }
                        loading = false
                        LogUtils.logDebug("getUserPhotoList", "${model!!.data}")
                        val newFeeds = model.data
                        if (newFeeds != null) {
                            if (photoList == null) {
                                view.hideLoading()
                                setPhotoList(newFeeds)
                            } else {
                                newFeeds.mList.addAll(0, photoList!!.mList)
                                setPhotoList(newFeeds)
                            }
                            view.showPhotos(photoList!!)
                        }
                    }
                })
    }

    /**
     * Sends a one-item list holding the photo id. When the response data is true, the view is told
     * through showErrorCode(id).
     */
    fun deletePhoto(id: Int) {
        val params = HashMap<String, Any>()
        params["id"] = id
        val list = arrayListOf(params)
        val uid = String.format(Locale.US, "/user/%s/feed/delete", UserManager.getInstance().getCurrentUser()!!.uid, UserManager.getInstance().getCurrentUser()!!.uid)
        val sign = UserManager.signUrl(uid)
        ApiFactory.createApiService()
                .deleteFeed(UserManager.getInstance().getCurrentUser()!!.uid, list, UserManager.getInstance().getCurrentUser()!!.uid, sign)
                .enqueue(object : ApiCallback<BaseResponseModel<Boolean>>() {
                    override fun onFail(code: Int, msg: String?) {
                        if (view.isEmpty()) {
                            return
                        }
                        LogUtils.logDebug(getTag(), "deleteUserPhoto onFail$msg$code")
                        ToastUtils.showShortToast(context, com.cydelor.challenge.R.string.sc_dialog_setting_delete_account_delete_failed)
                    }

                    override fun onOtherCode(response: BaseResponseModel<Boolean>) {
                        LogUtils.logDebug(getTag(), "deleteUserPhoto onOtherCode" + response.data)
                        if (view.isEmpty()) {
                            return
                        }
                        if (isAccountException(response.code)) {
                            view.refresh()
                            ToastUtils.showShortToast(context, DisplayUtils.getString(context, R.string.text_token_invalid))
                        } else if (response.code == 6000) {
                            ToastUtils.showShortToast(context, R.string.snap_tips_delete_last_public_photo)
                        } else {
                            ToastUtils.showShortToast(context, com.cydelor.challenge.R.string.sc_dialog_setting_delete_account_delete_failed)
                        }
                    }

                    override fun onSuccess(model: BaseResponseModel<Boolean>?) {
                        LogUtils.logDebug("deleteUserPhoto", model!!.data.toString())
                        if (model.data) {
                            view.showErrorCode(id)
                        }
                    }
                })
    }

    /**
     * Sends isVisible beside the id in a one-item list, and calls setHasMore(false) before the
     * request starts. Every response that passes the isEmpty check ends with hideLoading.
     */
    fun editPhotoVisible(photoId: Int, visible: Int) {
        val params = HashMap<String, Any>()
        params["id"] = photoId
        params["isVisible"] = visible
        val body = arrayListOf(params)
        val url = String.format(Locale.US, "/user/%s/feed/visible", UserManager.getInstance().getCurrentUser()!!.uid, UserManager.getInstance().getCurrentUser()!!.uid)
        val sign = UserManager.signUrl(url)
        view.setHasMore(false)
        ApiFactory.createApiService()
                .setFeedVisible(UserManager.getInstance().getCurrentUser()!!.uid, body, UserManager.getInstance().getCurrentUser()!!.uid, sign)
                .enqueue(object : ApiCallback<BaseResponseModel<Boolean>>() {
                    override fun onFail(code: Int, msg: String?) {
                        if (view.isEmpty()) {
                            return
                        }
                        view.hideLoading()
                        LogUtils.logDebug(getTag(), "editPhotoVisible onFail$msg$code")
                        ToastUtils.showShortToast(context, com.cydelor.challenge.R.string.sc_text_chat_message_save_failed)
                    }

                    override fun onOtherCode(response: BaseResponseModel<Boolean>) {
                        if (view.isEmpty()) {
                            return
                        }
                        view.hideLoading()
                        LogUtils.logDebug(getTag(), "editPhotoVisible onOtherCode" + response.data)

                        if (isAccountException(response.code) && !view.isEmpty()) {
                            view.refresh()
                            ToastUtils.showShortToast(context, DisplayUtils.getString(context, R.string.text_token_invalid))
                        } else if (response.code == 6000) {
                            ToastUtils.showShortToast(context, R.string.snap_tips_delete_last_public_photo)
                        } else {
                            ToastUtils.showShortToast(context, com.cydelor.challenge.R.string.sc_text_chat_message_save_failed)
                        }
                    }

                    override fun onSuccess(model: BaseResponseModel<Boolean>?) {
                        if (view.isEmpty()) {
                            return
                        }
                        LogUtils.logDebug("editPhotoVisible", model!!.data.toString())
                        // Only a true result updates the view through updateRange(photoId,
                        // visible) and shows the saved toast. A false result just hides loading.
                        if (model.data) {
                            view.updateRange(photoId, visible)

                                ToastUtils.showShortToast(context, R.string.snap_save_success)
                        }
                        view.hideLoading()
                    }
                })
    }

    /**
     * Stops before any request when NetworkUtils.checkNetworkAndToast returns true. This path is
     * signed with buildSignedUrl(url, "v2") instead of signUrl.
     */
    fun appealPhoto(id: Int) {
        if (NetworkUtils.checkNetworkAndToast(context)) {
            return
        }
        val uid = UserManager.getInstance().getCurrentUser()!!.uid
        val url = String.format(Locale.ENGLISH, "/user/%s/appeal/headimg", uid)
        val signedUrl = UserManager.buildSignedUrl(url, "v2")
        val params = HashMap<String, Any>()
        params["id"] = id
        ApiFactory.createApiService()
                .appealHeadImgV2(uid, params, uid, signedUrl)
                .enqueue(object : ApiCallback<BaseResponseModel<String?>>() {
                    // Only success reaches the view, through setProgress(id). Failures and other
                    // codes are dropped by the empty handlers below.
                    override fun onSuccess(response: BaseResponseModel<String?>) {
                        if (view.isEmpty()) {
                            return
                        }
                        view.setProgress(id)
                    }

                    override fun onFail(code: Int, errorMsg: String) {}
                    override fun onOtherCode(response: BaseResponseModel<String?>) {}
                })
    }
}
