/*
 * Runs the selfie PK flow between a view and signed network calls. getFacePKTargets loads a
 * competitor queue, showNextTarget moves the next entry into currentTarget, uploadImage stores the
 * user's photo URL, and joinFacePK sends both images to start a PK. Each request formats a path
 * from the current user's uid, signs it with UserManager.signUrl and passes the result as
 * destApiUrl. A join only goes out after a target has been taken from the queue and an image path
 * has been set.
 */
package com.cydelor.challenge.selfie

import android.content.Context
import com.cydelor.challenge.R
import com.cydelor.challenge.api.ApiFactory
import com.cydelor.challenge.api.UserInfoRepository
import com.cydelor.challenge.base.ApiCallback
import com.cydelor.challenge.bean.FacePKResult
import com.cydelor.challenge.bean.PhotoList
import com.cydelor.challenge.bean.TargetUser
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.database.UserEventTable
import com.cydelor.challenge.server.response.BaseResponseModel
import com.cydelor.challenge.util.ToastUtils
import com.cydelor.challenge.vote.DatingStatusResponse
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.JsonUtils
import com.cydelor.common.utils.LogUtils
import java.util.Locale

/**
 * Drives the selfie PK screen: fetches the competitor queue, joins a PK against the current target
 * and reads PK time info. Network callbacks return early once the view reports isViewFinishing, so no
 * view or state change happens after that.
 */
class SelfieContestPresenter(context: Context, val view: SelfieContestView) {

    companion object {
        val TAG = "SelfieContestPresenter"
    }

    val mContext: Context = context
    /**
     * Holds the data of the last join that returned code 200 with a body; isPkActive reads it.
     */
    private var pkResult: FacePKResult? = null
    private var currentTarget: TargetUser? = null
    /**
     * Queue of competitors not yet shown. Its head is removed as soon as it becomes currentTarget,
     * so the queue never contains the target on screen.
     */
    var pkTargets: ArrayList<TargetUser>? = null
    /**
     * Set through setCurrentUserImagePath, including after a successful upload. joinFacePK reads
     * it, and reading it before any set throws UninitializedPropertyAccessException.
     */
    private lateinit var mCurrentUserImagePath: String

    /**
     * True only when a result is stored and its status is 1. While pkResult is null this gives
     * false.
     */
    val isPkActive: Boolean
        get() = pkResult?.status == 1

    fun joinFacePK() {
        // Set to false before the request. Every callback path that passes the isViewFinishing check
        // sets it back to true.
        view.setJoinLoading(false)
        // With no user or no target, no request is sent and the join control is restored at once.
        if (UserManager.getInstance().currentUser == null || currentTarget == null) {
            view.setJoinLoading(true)
            return
        }
        // The event is saved before the request, so it is recorded even when the call later fails.
        UserEventTable.saveEvent(UserManager.getInstance().currentUser.uid, "join_pk")
        // The language code of the configuration locale, for example en, is sent with the join.
        val currentLanguage = mContext.resources.configuration.locale.language
        // Gives a path such as /activities/{uid}/facepk/{targetUid}. Only this path is signed,
        // while the same uids also go as separate parameters.
        val url = String.format(Locale.ENGLISH, "/activities/%s/facepk/%s",
                UserManager.getInstance().currentUser!!.uid,
                currentTarget!!.uid)
        val destApiUrl = UserManager.signUrl(url)

        ApiFactory.createApiService()
                .getFacePk(UserManager.getInstance().currentUser!!.uid,
                        currentTarget!!.uid, mCurrentUserImagePath, currentTarget!!.headImg,
                        currentLanguage, UserManager.getInstance().currentUser!!.uid, destApiUrl)
                .enqueue(object : ApiCallback<BaseResponseModel<FacePKResult>>() {
                    override fun onSuccess(response: BaseResponseModel<FacePKResult>) {
                        if (view.isViewFinishing()) {
                            return
                        }
                        view.setJoinLoading(true)
                        // Only code 200 with non-null data stores pkResult and updates the view. A
                        // 200 with null data changes nothing beyond restoring the join control.
                        if (response.code == 200) {
                            response.data?.let {
                                pkResult = it
                                LogUtils.logDebug(TAG, "joinFacePK${JsonUtils.toJson(response.data)}")
                                view.showPkResult(it)
                            }
                        }
                    }

                    override fun onFail(result: Int, errorMsg: String?) {
                        if (view.isViewFinishing()) {
                            return
                        }
                        view.setJoinLoading(true)
                        LogUtils.logDebug(TAG, "joinFacePK onFail${errorMsg}$result")
                    }

                    override fun onOtherCode(response: BaseResponseModel<FacePKResult>) {
                        if (view.isViewFinishing()) {
                            return
                        }
                        view.setJoinLoading(true)
                        LogUtils.logDebug(TAG, "joinFacePK onOtherCode${response.data}${response.code}${response.message}")
                        // Account errors are checked first and end in onAccountInvalid. Code 302
                        // only shows a toast, and any other code is just logged.
                        when {
                            isAccountException(response.code) -> {
                                ToastUtils.showShortToast(mContext, DisplayUtils.getString(mContext, R.string.text_token_invalid))
                                view.onAccountInvalid()
                            }
                            response.code == 302 -> {
                                ToastUtils.showShortToast(mContext, DisplayUtils.getString(mContext, R.string.snap_chat_selfie_contest_selfie_contest_change_only_change_toast))
                            }
                        }
                    }
                })
    }

    fun refreshFacePKInfo() {
        if (UserManager.getInstance().currentUser == null) {
            return
        }
        // Same signing pattern as the join, on a path with only the user's uid.
        val url = String.format(Locale.US, "/activities/%s/facepk/info", UserManager.getInstance().currentUser!!.uid)
        val destApiUrl = UserManager.signUrl(url)
        ApiFactory.createApiService().getFacePkInfo(UserManager.getInstance().currentUser!!.uid,
                UserManager.getInstance().currentUser!!.uid, destApiUrl)
                .enqueue(object : ApiCallback<BaseResponseModel<DatingStatusResponse>>() {
                    override fun onSuccess(response: BaseResponseModel<DatingStatusResponse>) {
                        if (view.isViewFinishing()) {
                            return
                        }
                        LogUtils.logDebug(TAG, "refreshFacePKInfo onSuccess${JsonUtils.toJson(response.data)}")
                        if (response.code == 200) {
                            response.data?.let {
                                // expireTime is passed as the view's seconds argument and surplus
                                // as its total.
                                view.showPkTimeInfo(it.expireTime, it.surplus)
                            }
                        }
                    }

                    override fun onFail(result: Int, errorMsg: String) {
                        if (view.isViewFinishing()) {
                            return
                        }
                        LogUtils.logDebug(TAG, "refreshFacePKInfo onFail${errorMsg}$result")
                    }

                    override fun onOtherCode(response: BaseResponseModel<DatingStatusResponse>) {
                        if (view.isViewFinishing()) {
                            return
                        }
                        LogUtils.logDebug(TAG, "refreshFacePKInfo onOtherCode${response.data}")
                        if (isAccountException(response.code)) {
                            ToastUtils.showShortToast(mContext, DisplayUtils.getString(mContext, R.string.text_token_invalid))
                            view.onAccountInvalid()
                        }
                    }
                })
    }

    /**
     * No user check comes before the !! calls, so this must only run while a user is signed in.
     */
    fun getFacePKTargets() {
        val url = String.format(Locale.US, "/activities/%s/facepk/competitors", UserManager.getInstance().currentUser!!.uid)
        val destApiUrl = UserManager.signUrl(url)
        ApiFactory.createApiService()
                .getFacePkCompetitors(UserManager.getInstance().currentUser!!.uid,
                        UserManager.getInstance().currentUser!!.uid, destApiUrl)
                .enqueue(object : ApiCallback<BaseResponseModel<List<TargetUser>>>() {
                    override fun onSuccess(response: BaseResponseModel<List<TargetUser>>) {
                        if (view.isViewFinishing()) {
                            return
                        }
                        LogUtils.logDebug(TAG, "getFacePKTargets onSuccess${JsonUtils.toJson(response.data)}")
                        // Loading is restored on every callback that passes the finishing check,
                        // before the code is looked at.
                        view.setTargetsLoading(true)
                        if (response.code == 200) {
                            // Replaces the whole queue, dropping any targets left from an earlier
                            // load.
                            pkTargets = response.data as ArrayList<TargetUser>?
                            pkTargets?.let {
                                // The first competitor is shown and made current right away, then
                                // removed, so showNextTarget starts with the second. For example,
                                // a list of 3 leaves 2 queued.
                                if (it.size > 0) {
                                    view.showTarget(it[0])
                                    currentTarget = it[0]
                                    it.removeAt(0)
                                }
                            }
                        }
                    }

                    override fun onFail(result: Int, errorMsg: String) {
                        if (view.isViewFinishing()) {
                            return
                        }
                        view.setTargetsLoading(true)
                        LogUtils.logDebug(TAG, "getFacePKTargets onOtherCode $result$errorMsg")
                    }

                    override fun onOtherCode(response: BaseResponseModel<List<TargetUser>>) {
                        if (view.isViewFinishing()) {
                            return
                        }
                        LogUtils.logDebug(TAG, "getFacePKTargets onOtherCode ${response.code}${response.data}${response.message}")
                        view.setTargetsLoading(true)
                        if (isAccountException(response.code)) {
                            ToastUtils.showShortToast(mContext, DisplayUtils.getString(mContext, R.string.text_token_invalid))
                            view.onAccountInvalid()
                        }
                    }
                })
    }

    fun setCurrentUserImagePath(currentUserImagePath: String) {
        mCurrentUserImagePath = currentUserImagePath
    }

    /**
     * Nothing happens without a signed-in user, not even the empty-queue toast.
     */
    fun showNextTarget() {
        if (UserManager.getInstance().currentUser == null) {
            return
        }
        // A queue of 2 shows its head, leaves 1 queued and keeps loading true. A queue of 1 shows
        // its head and then falls to 0, which sets loading false. A null or empty queue goes to
        // the else branch.
        if (pkTargets != null && (pkTargets?.size ?: 0) > 0) {
            pkTargets?.let { targets ->
                LogUtils.logDebugObject("mPKTargets", targets.size)
                view.showTarget(targets[0])
                currentTarget = targets[0]
                view.setTargetsLoading(true)
                targets.removeAt(0)
                // The queue is now drained, so the view is told there are no more targets to
                // change to.
                if (targets.size == 0) {
                    view.setTargetsLoading(false)
                }
            }
        } else {
            // Reached when there is nothing left to show. The current target stays as it was, and
            // only a toast and the loading flag change.
            ToastUtils.showShortToast(mContext, DisplayUtils.getString(mContext, R.string.snap_chat_selfie_contest_selfie_contest_change_only_change))
            view.setTargetsLoading(false)
        }
    }

    /**
     * Turns the upload indicator on and hands the file to UserInfoRepository. On success the
     * returned URL becomes the image that joinFacePK sends, and both outcomes call dismissLoading
     * unless the view is finishing.
     */
    fun uploadImage(filePath: String, failText: String?) {
        view.setUploading(true)
        UserInfoRepository.uploadImage(filePath, failText, 1, object : UserInfoRepository.UploadCallback {
            override fun onUploaded(url: String) {
                if (view.isViewFinishing()) {
                    return
                }
                // Overwrites any earlier path, so a later join uses the newest uploaded image.
                setCurrentUserImagePath(url)
                view.dismissLoading()
            }

            override fun onFailure(errCode: Int, msg: String?) {
                if (view.isViewFinishing()) {
                    return
                }
                view.dismissLoading()
                when (errCode) {
                    102 -> {
                        if (view.isViewFinishing()) {
                            return
                        }
                    }
                    103 -> {
                        if (view.isViewFinishing()) {
                            return
                        }
                    }
                    // The upload's 301 is handled like an account exception: a token-invalid
                    // toast, then onAccountInvalid.
                    301 -> {
                        ToastUtils.showShortToast(mContext, DisplayUtils.getString(mContext, R.string.text_token_invalid))
                        view.onAccountInvalid()
                    }
                    else -> {
                        //do nothing
                    }
                }
            }

            // Feed save events from the repository are ignored in this flow.
            override fun onFeedSaved(url: PhotoList.Photo) {
                //do nothing
            }
        })
    }
}
