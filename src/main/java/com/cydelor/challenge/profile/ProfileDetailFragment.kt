/*
 * Shows one user's profile detail, starting from a user id that newInstance puts in the arguments
 * and onCreate copies into userInfo. Once the views are bound, updateViewState either shows the
 * error layout, when there is no id or no network, or shows loading and fetches the profile
 * through UserInfoRepository. A successful fetch replaces userInfo and pushes it into
 * ProfileDetailView. A failed fetch shows the error layout, whose retry button runs the same
 * checks again. Outside code can push newer data through refreshProfile and updateBaseInfo, and
 * neither touches any view before onViewCreated has run.
 */
package com.cydelor.challenge.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cydelor.challenge.R
import com.cydelor.challenge.api.UserInfoRepository
import com.cydelor.challenge.base.BaseFragment
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.user.UserBaseInfo
import com.cydelor.challenge.user.UserProfileInfo
import com.cydelor.challenge.userprofile.view.ProfileDetailView
import com.cydelor.challenge.util.ToastUtils
import com.cydelor.common.utils.DisplayUtils

/**
 * 资料详情界面的fragment
 */
class ProfileDetailFragment : BaseFragment() {
    private lateinit var profileView: ProfileDetailView
    private lateinit var layoutPlaceholder: View
    private lateinit var btnRetry: View
    private lateinit var layoutError: View
    private lateinit var layoutLoading: View
    /**
     * Holds only the uid until a fetch or refreshProfile replaces the whole object; updateBaseInfo
     * edits it in place instead.
     */
    private var userInfo: UserProfileInfo = UserProfileInfo()

    companion object {
        fun newInstance(userId: String?): ProfileDetailFragment {
            val fragment = ProfileDetailFragment()
            val bundle = Bundle()
            // The key must match the one onCreate reads; a null id is stored as is and later leads
            // straight to the error layout.
            bundle.putString("user_id", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userInfo.uid = arguments?.getString("user_id")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.sc_layout_profile_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All lateinit views are assigned here, and the public refresh methods test
        // profileView.isInitialized to detect whether this has happened yet.
        profileView = view.findViewById<ProfileDetailView>(R.id.view_profile_detail)!!
        layoutPlaceholder = view.findViewById<View>(R.id.layout_profile_empty)!!
        layoutError = view.findViewById<View>(R.id.ll_network_error)!!
        btnRetry = view.findViewById<View>(R.id.tv_network_error_retry)!!
        layoutLoading = view.findViewById<View>(R.id.pb_item_loading)!!
        btnRetry.setOnClickListener {
            // Uses the same checks as updateViewState, but a toast replaces the error layout, so
            // the error layout stays visible until a load can start.
            if (userInfo.uid.isNullOrEmpty() || !isNetworkAvailable()) {
                ToastUtils.showShortToast(context!!, DisplayUtils.getString(context, R.string.toast_network_error_and_retry))
                return@setOnClickListener
            }
            layoutError.visibility = View.GONE
            layoutLoading.visibility = View.VISIBLE
            loadUserInfo()
        }
        updateViewState()
    }

    private fun updateViewState() {
        // The profile stays hidden behind the placeholder until a fetch succeeds.
        profileView.visibility = View.GONE
        layoutPlaceholder.visibility = View.VISIBLE
        if (userInfo.uid.isNullOrEmpty() || !isNetworkAvailable()) {
            layoutError.visibility = View.VISIBLE
            layoutLoading.visibility = View.GONE
            return
        }
        layoutError.visibility = View.GONE
        layoutLoading.visibility = View.VISIBLE
        loadUserInfo()
    }

    private fun loadUserInfo() {
        UserInfoRepository.fetchProfile(userInfo.uid, object : UserInfoRepository.UserInfoCallback {
            override fun onSuccess(userBaseInfo: UserBaseInfo?, userProfileInfo: UserProfileInfo?) {
                // When isImmersiveMode() is true the response is dropped, and the loading or error
                // views keep their current state.
                if (isImmersiveMode()) return
                profileView.visibility = View.VISIBLE
                layoutPlaceholder.visibility = View.GONE
                // A null profile still reveals the profile view, but userInfo and the view's data
                // stay unchanged.
                if (userProfileInfo != null) {
                    // The uid, description and hometown are kept from local state, so a hometown
                    // set by updateBaseInfo while the request was in flight is not lost.
                    userProfileInfo.uid = userInfo.uid
                    userProfileInfo.description = userInfo.description
                    userProfileInfo.hometown = userInfo.hometown
                    userInfo = userProfileInfo
                    profileView.setUserProfileInfo(userProfileInfo)
                    profileView.refreshIfAlive()
                }
            }

            override fun onFailure(error: Int, msg: String?) {
                if (isImmersiveMode()) return
                layoutError.visibility = View.VISIBLE
                layoutLoading.visibility = View.GONE
            }
        })
    }

    fun refreshProfile() {
        // userInfo is replaced even before the view exists, so a later onViewCreated fetches with
        // this object's uid.
        userInfo = UserManager.getInstance().userInfoDetail
        if (!::profileView.isInitialized) return
        // Without network the data is still bound, but the visibility of the profile and the
        // placeholder stays as it was.
        if (isNetworkAvailable()) {
            profileView.visibility = View.VISIBLE
            layoutPlaceholder.visibility = View.GONE
        }
        profileView.setUserProfileInfo(userInfo)
        profileView.refreshIfAlive()
    }

    /**
     * Edits userInfo in place and shows the user's pictures in the strip. Ignored for null info or
     * before the view is created.
     */
    fun updateBaseInfo(info: UserBaseInfo?) {
        if (info == null || !::profileView.isInitialized) return
        userInfo.description = info.description
        userInfo.hometown = info.hometown
        profileView.setUserInfo(info)
        profileView.setUserProfileInfo(userInfo)
        profileView.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
