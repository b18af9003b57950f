/*
 * Implements the chat presenter by calling the signed API for the current user and reporting
 * results to the view. Every public method returns at once when no user is logged in. Each request
 * builds a path from the current uid, signs it with UserManager.signUrl and enqueues it with an
 * ApiCallback. The callback's success, failure and other-code branches map to view callbacks.
 * Failures surface through onActionResult codes 1 to 5, or as -1 counts and false flags.
 */
package com.cydelor.challenge.chat

import com.cydelor.challenge.api.ApiFactory
import com.cydelor.challenge.base.ApiCallback
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.server.model.LikeCountModel
import com.cydelor.challenge.server.model.MatchUser
import com.cydelor.challenge.server.model.RequestParams
import com.cydelor.challenge.server.model.StrangerUser
import com.cydelor.challenge.server.response.BaseResponseModel

import java.util.HashMap
import java.util.Locale

/**
 * Holds the view passed at construction. Only this class can reassign it, and each callback calls
 * it through a null check.
 */
class ChatPresenterImpl(view: ChatView) : ChatPresenter {
    var view: ChatView? = view
        private set

    override fun loadLikedCount(loadMyLikeCount: Int) {
        if (UserManager.getInstance().currentUser == null) return
        val params: MutableMap<String, Any> = HashMap()
        params["unread"] = true
        // The uid in this signed path is the same one passed twice to getLikedNum below.
        val path = String.format(Locale.ENGLISH, "/sns/%s/likednum", UserManager.getInstance().currentUser.uid);
        val signUrl = UserManager.signUrl(path)
        val api = ApiFactory.getApiService()
        api.getLikedNum(UserManager.getInstance().currentUser.uid, params, UserManager.getInstance().currentUser.uid, signUrl).enqueue(object : ApiCallback<BaseResponseModel<LikeCountModel>>() {
            override fun onSuccess(response: BaseResponseModel<LikeCountModel>) {
                // Mode 1 reports likedCount, mode 2 reports likeCount, and any other value reports
                // the sum. For example, liked 3, like 2 and other 1 with mode 0 gives 6.
                val likedCount: Int = when (loadMyLikeCount) {
                    1 -> response.data.likedCount
                    2 -> response.data.likeCount
                    else -> response.data.likedCount + response.data.likeCount + response.data.otherCount
                }
                // The cached rewind count is always the full sum, whatever mode the caller asked
                // for.
                UserManager.getInstance().setCachedRewindCount(response.data.likedCount + response.data.likeCount + response.data.otherCount)
                view?.onLikedCountLoaded(likedCount)
            }

            // -1 tells the view that the count could not be loaded.
            override fun onFail(code: Int, msg: String?) {
                view?.onLikedCountLoaded(-1)
            }

            override fun onOtherCode(response: BaseResponseModel<LikeCountModel>) {
                view?.onLikedCountLoaded(-1)
                // Code 301 also triggers action 5, which asks the view for a silent login.
                if (response.code == 301) {
                    view?.onActionResult(5, "silent login", "")
                }
            }
        })
    }

    /**
     * Requests two friend groups, with second argument 0 and 1, and tags each result for the view
     * with that same value.
     */
    override fun loadMatchUsers() {
        if (UserManager.getInstance().currentUser == null) return
        UserManager.getInstance().fetchFriendGroup(1, 0, object : UserManager.UserListCallback{
            override fun onListLoaded(users: List<MatchUser>) {
                view?.onMatchUsersLoaded(users, 0)
            }

        })
        UserManager.getInstance().fetchFriendGroup(1, 1, object : UserManager.UserListCallback{
            override fun onListLoaded(users: MutableList<MatchUser>) {
                view?.onMatchUsersLoaded(users, 1)
            }

        })
    }

    override fun loadGifts() {
        if (UserManager.getInstance().currentUser == null) return
        val path = String.format(Locale.ENGLISH, "/user/%s/source/gifts", UserManager.getInstance().currentUser.uid);
        val signUrl = UserManager.signUrl(path)
        val api = ApiFactory.getApiService()
        // The device's default language is sent with the request.
        api.getSourceGifts(UserManager.getInstance().currentUser.uid, Locale.getDefault().language, UserManager.getInstance().currentUser.uid, signUrl).enqueue(
            object : ApiCallback<BaseResponseModel<List<StrangerUser>>>() {
                override fun onSuccess(response: BaseResponseModel<List<StrangerUser>>) {
                    view?.onStrangersLoaded(true, response.data)
                }

                // Failure and other codes both report false with a null list.
                override fun onFail(code: Int, errorMsg: String) {
                    view?.onStrangersLoaded(false, null)
                }

                override fun onOtherCode(response: BaseResponseModel<List<StrangerUser>>) {
                    view?.onStrangersLoaded(false, null)
                }
            }

        )
    }

    override fun unmatch(uid: String, cancelReason: String) {
        if (UserManager.getInstance().currentUser == null) return
        // Only existing friends can be unmatched. The friend lookup is repeated below to read
        // friendState as friendType.
        if (UserManager.getInstance().getFriend(uid) == null) return
        val path = String.format(Locale.ENGLISH, "/friends/%s/unmatch/%s", UserManager.getInstance().currentUser?.uid, uid)
        val signUrl = UserManager.signUrl(path)
        val params = RequestParams()
                .put("cancelReason", cancelReason)
                .put("friendType", UserManager.getInstance().getFriend(uid).friendState)
        val api = ApiFactory.getApiService()
        api.unmatchUser(UserManager.getInstance().currentUser?.uid, uid, params.get() as HashMap<String, Any>, UserManager.getInstance().currentUser?.uid, signUrl).enqueue(object : ApiCallback<BaseResponseModel<String>>() {
            override fun onSuccess(response: BaseResponseModel<String>) {
                // Success only removes the friend locally; the view gets no callback.
                UserManager.getInstance().removeFriend(uid)
            }

            override fun onFail(code: Int, errorMsg: String) {
                // Code 4 carries the error message, while code 3 below passes an empty one.
                view?.onActionResult(4, uid, errorMsg)
            }

            override fun onOtherCode(response: BaseResponseModel<String>) {
                view?.onActionResult(3, uid, "")
            }
        }

        )
    }

    override fun toggleTop(uid: String) {
        if (UserManager.getInstance().currentUser == null) return
        val model = UserManager.getInstance().getFriend(uid)
        if (model != null) {
            val path = String.format(Locale.ENGLISH, "/friends/%s/topper/%s", UserManager.getInstance().currentUser?.uid, uid)
            val signUrl = UserManager.signUrl(path)
            // Flips the pin: isTop 1 becomes 0 and any other value becomes 1, so 0 sends 1.
            val topper = if (model.isTop == 1) 0 else 1
            val api = ApiFactory.getApiService()
            api.setFriendTopper(UserManager.getInstance().currentUser?.uid, model.uid, topper, UserManager.getInstance().currentUser?.uid, signUrl).enqueue(object : ApiCallback<BaseResponseModel<String>>() {
                // Success does nothing here, so this method does not change the local model's
                // isTop.
                override fun onSuccess(response: BaseResponseModel<String>) {
                }

                override fun onFail(code: Int, errorMsg: String) {
                    // A network failure reports code 2, and other server codes report code 1.
                    view?.onActionResult(2, uid, "")
                }

                override fun onOtherCode(response: BaseResponseModel<String>) {
                    view?.onActionResult(1, uid, "")
                }
            }

            )
        }
    }


}
