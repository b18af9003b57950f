/*
 * Drives the post office screen by pairing each public method with one API call. The call is built
 * from a per-user path signed by UserManager, and its response is routed to the view or to a
 * toast. The only shared state is letter: receiveLetter fills it on a 200 response and replyLetter
 * reads it, so a reply sends nothing until a letter has been received. start sets the refresh
 * indicator and fetches the unread count. Every callback runs asynchronously, after the method
 * that enqueued it has returned.
 */
package com.cydelor.challenge.postoffice

import android.content.Context
import android.text.TextUtils
import com.cydelor.challenge.R
import com.cydelor.challenge.api.ApiFactory
import com.cydelor.challenge.base.ApiCallback
import com.cydelor.challenge.bean.Letter
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.database.UserEventTable
import com.cydelor.challenge.server.response.BaseResponseModel
import com.cydelor.challenge.util.ToastUtils
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.LogUtils
import java.util.Locale

class PostOfficePresenter(val context: Context, val view: PostOfficeView) {

    companion object {
        val TAG = "PostOfficeMainPresenter"
    }

    /**
     * Holds the letter from the last successful receiveLetter. Reading it before the first
     * assignment throws, which is why replyLetter checks isInitialized first.
     */
    lateinit var letter: Letter

    /**
     * Fetches the unread letter count and pushes it to the view. It is called only from start.
     */
    private fun refreshLetterCount() {
        // Formatting with Locale.US keeps the path independent of the device locale. The resulting
        // path is what signUrl signs, so it must match the endpoint the request targets.
        val uri = String.format(Locale.US, "/letter/%s/count", UserManager.getInstance().currentUser!!.uid)
        val url = UserManager.signUrl(uri)

        val apiService = ApiFactory.createApiService()
        // The current user's uid is passed twice, alongside the signed url. Each request in this
        // class follows the same pattern, and currentUser!! throws if no user is logged in.
        apiService.getLetterCount(UserManager.getInstance().currentUser!!.uid, UserManager.getInstance().currentUser!!.uid, url).enqueue(object : ApiCallback<BaseResponseModel<String>>() {
            override fun onFail(errorCode: Int, errorMsg: String?) {
                if (view.isActive) {
                    return
                }
                LogUtils.logDebug(TAG, "refreshLetterCount onFail" + errorMsg + errorCode)
            }

            override fun onSuccess(responseObject: BaseResponseModel<String>?) {
                if (view.isActive) {
                    return
                }
                responseObject?.let {
                    if (it.code == 200) {
                        // The count arrives as a string and is parsed here, so "3" shows 3.
                        // Non-numeric data throws NumberFormatException inside the callback.
                        view.showUnreadCount(it.data.toInt())
                    }
                }
            }

            override fun onOtherCode(responseObject: BaseResponseModel<String>) {
                if (view.isActive) {
                    return
                }
                LogUtils.logDebug(TAG, "refreshLetterCount onOtherCode" + responseObject.data)
                // Only account-level error codes produce the invalid-token toast. All other codes
                // are just logged.
                if (isAccountException(responseObject.code)) {
                    ToastUtils.showShortToast(context, DisplayUtils.getString(
                            context, R.string.text_token_invalid))
                }
            }
        })
    }

    fun start() {
        // The refresh indicator starts on only when UserManager counts at least one new message of
        // type 4. The count request then runs regardless.
        view.setRefreshing(UserManager.getInstance().countNewMessagesByType(4) > 0)
        refreshLetterCount()
    }

    fun receiveLetter() {
        // The device's language code goes with the request, alongside the uid.
        val locale = context.resources.configuration.locale
        val uri = String.format(Locale.US, "/letter/%s/receive", UserManager.getInstance().currentUser!!.uid)
        val url = UserManager.signUrl(uri)

        val apiService = ApiFactory.createApiService()
        apiService.getReceivedLetters(UserManager.getInstance().currentUser!!.uid,
                locale.language,
                UserManager.getInstance().currentUser!!.uid,
                url).enqueue(object : ApiCallback<BaseResponseModel<Letter>>() {
            override fun onFail(errorCode: Int, errorMsg: String?) {
                if (view.isActive) {
                    return
                }
                LogUtils.logDebug(TAG, "receiveLetter onFail" + errorMsg + errorCode)
            }

            override fun onSuccess(responseObject: BaseResponseModel<Letter>) {
                LogUtils.logDebug(TAG, "receiveLetter onSuccess" + responseObject.data)
                if (responseObject.code == 200) {
                    // Storing the letter here is what enables replyLetter. Each later 200 response
                    // replaces it.
                    letter = responseObject.data
                    view.showLetter(letter)
                }
            }

            override fun onOtherCode(responseObject: BaseResponseModel<Letter>) {
                if (view.isActive) {
                    return
                }
                LogUtils.logDebug(TAG, "receiveLetter onOtherCode" + responseObject.data)

                // Account errors take precedence over the specific codes below.
                if (isAccountException(responseObject.code)) {
                    ToastUtils.showShortToast(context, DisplayUtils.getString(
                            context, R.string.text_token_invalid))
                } else {
                    when (responseObject.code) {
                        // Either code shows the same toast, resets the unread count to 0 and ends
                        // the refresh. Any other code is silently ignored.
                        8009, 8008 -> {
                            ToastUtils.showShortToast(context, R.string.snap_chat_mysterious_post_office_wanna_receive)
                            view.showUnreadCount(0)
                            view.onRefreshComplete()
                        }
                        else -> {
                        }
                    }
                }
            }
        })
    }

    fun replyLetter() {
        // The event is saved before any check, so it is recorded even when no reply is sent.
        UserEventTable.saveEvent(UserManager.getInstance().currentUser.uid, "join_post_office")
        // The lock covers only the check and the enqueue. The callbacks below read letter again
        // later, after the lock is released, so they see whatever letter holds at that time.
        synchronized(this) {
            if (this::letter.isInitialized) {
                // A received letter with an empty uid is skipped, so the reply path never contains
                // an empty segment.
                if (!TextUtils.isEmpty(letter.uid)) {
                    val locale = context.resources.configuration.locale
                    val uri = String.format(Locale.US, "/letter/%s/reply/%s", UserManager.getInstance()
                            .currentUser!!.uid, letter.uid)
                    val url = UserManager.signUrl(uri)
                    val apiService = ApiFactory.createApiService()
                    // The reply carries the original letter's uid, message text and msgId as a
                    // string, plus the device language.
                    apiService.replyLetter(UserManager.getInstance().currentUser!!.uid, letter.uid,
                            locale.language, letter.msg, letter.msgId.toString(),
                            UserManager.getInstance().currentUser!!.uid, url)
                            .enqueue(object : ApiCallback<BaseResponseModel<Boolean>>() {
                                override fun onFail(errorCode: Int, errorMsg: String?) {
                                    if (view.isActive) {
                                        return
                                    }
                                    LogUtils.logDebug(TAG, "receiveLetter onFail" + errorMsg + errorCode)
                                }

                                override fun onSuccess(responseObject: BaseResponseModel<Boolean>) {
                                    if (view.isActive) {
                                        return
                                    }
                                    LogUtils.logDebug(TAG, "receiveLetter onSuccess" + responseObject.data)
                                    if (responseObject.code == 200) {
                                        if (responseObject.data) {
                                            view.showError(letter.uid)
                                        }
                                    }
                                }

                                override fun onOtherCode(responseObject: BaseResponseModel<Boolean>) {
                                    if (view.isActive) {
                                        return
                                    }
                                    LogUtils.logDebug(TAG, "receiveLetter onOtherCode" + responseObject.data)
                                    if (isAccountException(responseObject.code)) {
                                        ToastUtils.showShortToast(context, DisplayUtils.getString(
                                                context, R.string.text_token_invalid))
                                    }
                                }
                            })
                }
            }
        }
    }

    fun translate(source: String) {
        val url = UserManager.signUrl(String.format(Locale.US,
                "/chatmsg/%s/translate",
                UserManager.getInstance().currentUser!!.uid))
        // Sends source for translation into the device language. A 200 response shows the
        // translated text as a toast.
        ApiFactory.createApiService().translate(UserManager.getInstance().currentUser!!.uid,
                source, null, context.resources.configuration.locale.language,
                UserManager.getInstance().currentUser!!.uid, url)
                .enqueue(object : ApiCallback<BaseResponseModel<String>>() {
                    override fun onSuccess(t: BaseResponseModel<String>) {
                        if (t.code == 200) {
                            view.showToast(t.data)
                        }
                    }

                    // Failure and unexpected codes only hide the loading indicator; success does
                    // not hide it.
                    override fun onFail(code: Int, message: String) {
                        view.hideLoading()
                    }

                    override fun onOtherCode(t: BaseResponseModel<String>) {
                        view.hideLoading()
                    }
                })
    }

    /**
     * Posts msg as a new letter in the device language. The outcome is reported through toasts and
     * the view.
     */
    fun sendLetter(msg: String) {
        val locale = context.resources.configuration.locale

        val uri = String.format(Locale.US, "/letter/%s/send", UserManager.getInstance().currentUser!!.uid)
        val url = UserManager.signUrl(uri)

        val apiService = ApiFactory.createApiService()
        apiService.sendLetter(UserManager.getInstance().currentUser!!.uid, msg, locale.language,
                UserManager.getInstance().currentUser!!.uid, url)
                .enqueue(object : ApiCallback<BaseResponseModel<Boolean>>() {
                    override fun onFail(errorCode: Int, errorMsg: String?) {
                        if (view.isActive) {
                            return
                        }
                        LogUtils.logDebug(TAG, "sendLetter onFail" + errorMsg + errorCode)
                    }

                    override fun onSuccess(responseObject: BaseResponseModel<Boolean>) {
                        if (view.isActive) {
                            return
                        }
                        LogUtils.logDebug(TAG, "sendLetter onSuccess" + responseObject.data)
                        // A 200 response with data true counts as sent and triggers a toast, the
                        // loading indicator and an unread count of 1. A 200 response with data
                        // false shows a fixed toast, and any non-200 code reaching onSuccess is
                        // ignored.
                        if (responseObject.code == 200) {
                            if (responseObject.data) {
                                ToastUtils.showShortToast(context,
                                        R.string.sc_dialog_swipe_gift_send_successfully)
                                view.showLoading()
                                view.showUnreadCount(1)
                            } else {
                                ToastUtils.showShortToast(context,
                                        "Send failed")
                            }
                        }
                    }

                    override fun onOtherCode(responseObject: BaseResponseModel<Boolean>) {
                        if (view.isActive) {
                            return
                        }
                        LogUtils.logDebug(TAG, "sendLetter onOtherCode" + responseObject.data)
                        if (isAccountException(responseObject.code)) {
                            ToastUtils.showShortToast(context, DisplayUtils.getString(
                                    context, R.string.text_token_invalid))
                        }
                    }
                })
    }

}
