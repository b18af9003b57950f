/*
 * Builds the end-of-flow share screen for a sticker: the user's photo with rounded corners, their
 * name, and one of two lower blocks, chosen by whether the current user is underage. newInstance
 * stores the image path in the arguments, onCreate reads it along with the current user, and
 * onViewCreated inflates exactly one of two ViewStubs before attaching its click listener. The
 * not-underage block shows three recommended users, filled in asynchronously by ActivityRepository
 * through bindRecommendUser. The status bar height can arrive before or after the views exist, so
 * updateTopPadding runs from both places. The show and click tracking events share one map that is
 * cleared before each use.
 */
package com.cydelor.challenge.sticker

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.ChallengeNavigator
import com.cydelor.challenge.R
import com.cydelor.challenge.base.BaseFragment
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.playland.ActivityRepository
import com.cydelor.challenge.user.HotUserModel
import com.cydelor.challenge.user.UserBaseInfo
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.bitmap.BitmapServerUtil
import io.supercharge.shimmerlayout.ShimmerLayout
import java.util.HashMap

class NormalShareFragment : BaseFragment() {

    /**
     * Only some of these lateinit fields are set in a given view: layoutNda only in the underage
     * branch of initViews, and the recommend fields only in the other branch.
     */
    private lateinit var tvTitle: TextView
    private lateinit var viewBg: View
    private lateinit var ivUserAvatar: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var layoutNda: View
    private lateinit var layoutRecommend: View
    private lateinit var viewRecommendBg: View
    private lateinit var tvRecommendTips: TextView
    private lateinit var shimmer1st: ShimmerLayout
    private lateinit var shimmer2nd: ShimmerLayout
    private lateinit var shimmer3rd: ShimmerLayout
    private lateinit var ivRecommendAvatar1st: ImageView
    private lateinit var ivRecommendAvatar2nd: ImageView
    private lateinit var ivRecommendAvatar3rd: ImageView
    private lateinit var tvRecommendUser1st: TextView
    private lateinit var tvRecommendUser2nd: TextView
    private lateinit var tvRecommendUser3rd: TextView

    /**
     * Read from the arguments in onCreate. It may be null or empty, in which case initViews falls
     * back to the profile image.
     */
    private var imagePath: String? = null
    private var userInfo: UserBaseInfo? = null
    /**
     * Zero means the height is not yet known, and updateTopPadding does nothing until it is set.
     */
    private var statusBarHeight: Int = 0
    /**
     * Defaults to true and is overwritten in initViews. It is sent as the "meet_the_age" value in
     * every tracking event.
     */
    private var meetTheAge = true

    private val hotUserLoader = ActivityRepository()
    /**
     * Shared by the show and click events. Each event clears it first, so a "click" key from one
     * event is not carried into the next show event.
     */
    private val trackParams = HashMap<String, String>()

    companion object {
        // The "imagePath" key must match the one onCreate reads back.
        fun newInstance(imagePath: String): NormalShareFragment {
            val fragment = NormalShareFragment()
            val bundle = Bundle()
            bundle.putString("imagePath", imagePath)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Can be called before the view is created. updateTopPadding then returns early, and initViews
     * applies the height later by calling it again.
     */
    fun setStatusBarHeight(height: Int) {
        statusBarHeight = height
        updateTopPadding()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userManager = UserManager.getInstance()
        userInfo = userManager.getCurrentUser()
        arguments?.let {
            imagePath = it.getString("imagePath")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sc_layout_normal_share_fragment, container, false)
    }

    /**
     * Fires the show event on every resume. onViewCreated runs before onResume, so meetTheAge
     * already holds the branch that initViews chose.
     */
    override fun onResume() {
        super.onResume()
        trackParams.clear()
        trackParams["from"] = "sticker_normal"
        trackParams["meet_the_age"] = meetTheAge.toString()
        ChallengeLauncher.trackEventWithMap("activity_info_end_show", trackParams)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first, because setActions uses layoutRecommend or layoutNda, which
        // only exist after the stub is inflated.
        initViews(view)
        setActions()
    }

    private fun initViews(view: View) {
        tvTitle = view.findViewById<TextView>(R.id.tv_compile_desc_title)!!
        viewBg = view.findViewById<View>(R.id.view_share_bg)!!
        ivUserAvatar = view.findViewById<ImageView>(R.id.iv_avatar)!!
        tvUserName = view.findViewById<TextView>(R.id.tv_user_name)!!

        // Fall back to the user's first profile image when no image path was passed
        var photoFile: String? = imagePath
        // The passed path takes priority. The profile's first image is used only when the path is
        // null or empty and that image is non-empty.
        if (photoFile.isNullOrEmpty()) {
            if (!TextUtils.isEmpty(userInfo?.firstImage)) {
                photoFile = userInfo?.firstImage
            }
        }

        // The thumbnail request shows the local placeholder with the same crop and rounding until
        // the real photo has loaded.
        Glide.with(this)
                .load(photoFile)
                .apply(createRoundedOptions())
                .thumbnail(createAvatarRequest())
                .into(ivUserAvatar)

        // The name is set only when it is non-empty; otherwise the layout's own text stays.
        if (!userInfo?.userName.isNullOrEmpty()) {
            tvUserName.text = userInfo?.userName
        }

        // This choice decides which lateinit fields get set. setActions and startEnterAnimations
        // ask isUnderage again and rely on getting the same answer.
        val meetAge = !UserManager.getInstance().isUnderage()
        if (meetAge) {
            meetTheAge = true
            // The recommend views live inside the stub's layout, so they can only be found after
            // inflate() has added it to the hierarchy.
            val stubRecommend = view.findViewById<ViewStub>(R.id.layout_swipe_recommend)!!
            layoutRecommend = stubRecommend.inflate()
            viewRecommendBg = view.findViewById<View>(R.id.view_recommend_bg)!!
            tvRecommendTips = view.findViewById<TextView>(R.id.tv_recommend_tips)!!
            shimmer1st = view.findViewById<ShimmerLayout>(R.id.shimmer_recommend_user_1st)!!
            shimmer2nd = view.findViewById<ShimmerLayout>(R.id.shimmer_recommend_user_2nd)!!
            shimmer3rd = view.findViewById<ShimmerLayout>(R.id.shimmer_recommend_user_3rd)!!
            ivRecommendAvatar1st = view.findViewById<ImageView>(R.id.iv_recommend_user_1st)!!
            ivRecommendAvatar2nd = view.findViewById<ImageView>(R.id.iv_recommend_user_2nd)!!
            ivRecommendAvatar3rd = view.findViewById<ImageView>(R.id.iv_recommend_user_3rd)!!
            tvRecommendUser1st = view.findViewById<TextView>(R.id.tv_recommend_user_1st)!!
            tvRecommendUser2nd = view.findViewById<TextView>(R.id.tv_recommend_user_2nd)!!
            tvRecommendUser3rd = view.findViewById<TextView>(R.id.tv_recommend_user_3rd)!!

            // Each slot shows the default head image until bindRecommendUser replaces it with a
            // loaded avatar.
            Glide.with(this)
                    .load(R.drawable.icon_default_user_head_image)
                    .into(ivRecommendAvatar1st)

            Glide.with(this)
                    .load(R.drawable.icon_default_user_head_image)
                    .into(ivRecommendAvatar2nd)

            Glide.with(this)
                    .load(R.drawable.icon_default_user_head_image)
                    .into(ivRecommendAvatar3rd)

            tvRecommendTips.setTextColor(ContextCompat.getColor(requireActivity(), R.color.background_deep_gray))
            viewRecommendBg.setBackgroundResource(R.drawable.sc_normal_share_recommend_bg)
            tvRecommendTips.text = getString(R.string.snap_savepage_complete_info_go_to)
            // This runs last in the branch, because the callbacks touch the shimmer, avatar and
            // name fields bound above.
            loadRecommendUsers()
        } else {
            meetTheAge = false
            val stubNda = view.findViewById<ViewStub>(R.id.layout_dna_recommend)!!
            layoutNda = stubNda.inflate()

            val llRecommendTips: View = view.findViewById<View>(R.id.ll_recommend_tips)!!
            llRecommendTips.visibility = View.VISIBLE
            val tvStartPk: View = view.findViewById<View>(R.id.tv_start_pk)!!
            val ivSelfieContest: View = view.findViewById<View>(R.id.iv_selfie_contest)!!
            ActivityUtils.setViewSizeByRatio(requireActivity(), layoutNda, 330, 132)
            ActivityUtils.setViewSizeByRatio(requireActivity(), tvStartPk, 100, 33)
            ActivityUtils.setViewSizeByRatio(requireActivity(), ivSelfieContest, 136, 51)
        }
        // Called here, after tvTitle and viewBg are bound, to cover a setStatusBarHeight call that
        // arrived before the view existed.
        updateTopPadding()
        startEnterAnimations()
    }

    private fun setActions() {
        // Attaches the listener to whichever block initViews inflated, using the same isUnderage
        // check.
        if (!UserManager.getInstance().isUnderage()) {
            layoutRecommend.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    trackParams.clear()
                    trackParams["from"] = "sticker_normal"
                    trackParams["click"] = "swip"
                    trackParams["meet_the_age"] = meetTheAge.toString()
                    ChallengeLauncher.trackEventWithMap("activity_info_end_click", trackParams)
                    ChallengeNavigator.openHomePageDefault(requireActivity())
                }
            })
        } else {
            layoutNda.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    trackParams.clear()
                    trackParams["from"] = "sticker_normal"
                    trackParams["click"] = "dna_test"
                    trackParams["meet_the_age"] = meetTheAge.toString()
                    ChallengeLauncher.trackEventWithMap("activity_info_end_click", trackParams)
                    ChallengeNavigator.openDnaTesting(requireActivity())
                }
            })
        }
    }

    private fun loadRecommendUsers() {
        hotUserLoader.fetchHotUsers(requireActivity(), object : ActivityRepository.HotUsersCallback {
            override fun onHotUsers(userModelList: List<HotUserModel>?) {
                // bindRecommendUser ignores any index above 2, so a list of five users fills only
                // three slots. With a list of one user, slots two and three keep the default
                // image.
                for (i in 0 until userModelList!!.size) {
                    bindRecommendUser(i, userModelList[i])
                }
            }

            override fun onError(code: Int, msg: String?) {
                // On error, all three placeholders stop shimmering and keep the default head
                // image.
                shimmer1st.stopShimmerAnimation()
                shimmer2nd.stopShimmerAnimation()
                shimmer3rd.stopShimmerAnimation()
            }
        })
    }

    private fun updateTopPadding() {
        // Both views must be bound and the height known. Otherwise the margin is applied later,
        // from the other of the two call sites.
        if (!::tvTitle.isInitialized || !::viewBg.isInitialized) return
        if (statusBarHeight == 0) return
        // The original top margin is kept in the view's tag so repeated calls don't accumulate
        var p: ViewGroup.MarginLayoutParams = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
        // The first call saves the original margin in the tag, and every call adds the height to
        // that saved value. Example: with a base of 20 and a height of 24 the margin is 44, and a
        // later height of 30 gives 50, not 74.
        if (tvTitle.tag == null) {
            tvTitle.tag = p.topMargin
        }
        p.topMargin = tvTitle.tag as Int + statusBarHeight
        tvTitle.layoutParams = p

        p = viewBg.layoutParams as ViewGroup.MarginLayoutParams
        if (viewBg.tag == null) {
            viewBg.tag = p.topMargin
        }
        p.topMargin = viewBg.tag as Int + statusBarHeight
        viewBg.layoutParams = p
    }

    private fun startEnterAnimations() {
        // The background and avatar start together. The name is delayed by 150 ms and the lower
        // block by 250 ms, which staggers the slide-in.
        var anim = AnimationUtils.loadAnimation(requireActivity(), R.anim.sc_anim_share_bg_bottom_in)
        anim.interpolator = AccelerateDecelerateInterpolator()
        viewBg.startAnimation(anim)

        anim = AnimationUtils.loadAnimation(requireActivity(), R.anim.sc_anim_share_item_bottom_in)
        anim.interpolator = AccelerateDecelerateInterpolator()
        ivUserAvatar.startAnimation(anim)

        anim = AnimationUtils.loadAnimation(requireActivity(), R.anim.sc_anim_share_item_bottom_in)
        anim.startOffset = 150
        anim.interpolator = AccelerateDecelerateInterpolator()
        tvUserName.startAnimation(anim)

        anim = AnimationUtils.loadAnimation(requireActivity(), R.anim.sc_anim_share_item_bottom_in)
        anim.startOffset = 250
        anim.interpolator = AccelerateDecelerateInterpolator()
        // This must animate the same block that initViews inflated, or the lateinit field read
        // here is unset.
        if (!UserManager.getInstance().isUnderage()) {
            layoutRecommend.startAnimation(anim)
        } else {
            layoutNda.startAnimation(anim)
        }
    }

    /**
     * CenterCrop runs before RoundedCorners, so the 8dp corners are cut from the already cropped
     * bitmap.
     */
    private fun createRoundedOptions(): RequestOptions {
        val roundSize = DisplayUtils.dpToPx(requireActivity(), 8.0f)
        val options = RequestOptions.bitmapTransform(
                MultiTransformation(CenterCrop(), RoundedCorners(roundSize)))
        return options
    }

    /**
     * Used only as the thumbnail for the main photo, with the same rounding so the swap is not
     * visible.
     */
    private fun createAvatarRequest(): RequestBuilder<Drawable> {
        return Glide.with(this)
                .load(R.drawable.sc_image_default_place_hold_432)
                .apply(createRoundedOptions())
    }

    /**
     * The default head image serves as both the placeholder and the error image for the
     * recommended avatars.
     */
    private fun createAvatarOptions(): RequestOptions {
        val options = RequestOptions()
                .placeholder(R.drawable.icon_default_user_head_image)
                .error(R.drawable.icon_default_user_head_image)
        return options
    }

    private fun bindRecommendUser(index: Int, user: HotUserModel?) {
        // The hot-user callback can arrive after the fragment has left its activity. The activity
        // null check comes first because requireActivity would throw in that case.
        if (activity == null || ActivityUtils.isActivityDestroyed(requireActivity())) {
            return
        }
        // The index picks the slot: 0, 1 and 2 map to the first, second and third views, and any
        // other index binds nothing.
        if (index == 0) {
            // Asks for a 100x100 WEBP version of the head image URL, and user?.headImg may be
            // null.
            val headImg = BitmapServerUtil.buildScaledUrl(user?.headImg,
                    BitmapServerUtil.Scale.C_100_100,
                    BitmapServerUtil.Type.WEBP)
            Glide.with(this)
                    .load(headImg)
                    .apply(createAvatarOptions())
                    .listener(object : RequestListener<Drawable?> {
                        // Returning false lets Glide still set the loaded or error drawable into
                        // the view. The shimmer stops on both outcomes.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                            shimmer1st.stopShimmerAnimation()
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            shimmer1st.stopShimmerAnimation()
                            return false
                        }
                    })
                    .into(ivRecommendAvatar1st)
            // The name is set only when it is non-empty; otherwise the slot keeps its layout text.
            if (!TextUtils.isEmpty(user?.userName)) {
                tvRecommendUser1st.text = user?.userName
            }
        } else if (index == 1) {
            val headImg = BitmapServerUtil.buildScaledUrl(user?.headImg,
                    BitmapServerUtil.Scale.C_100_100,
                    BitmapServerUtil.Type.WEBP)
            Glide.with(this)
                    .load(headImg)
                    .apply(createAvatarOptions())
                    .listener(object : RequestListener<Drawable?> {
                        // Same as the first slot: stop the second shimmer, then let Glide show the
                        // error drawable.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                            shimmer2nd.stopShimmerAnimation()
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            shimmer2nd.stopShimmerAnimation()
                            return false
                        }
                    })
                    .into(ivRecommendAvatar2nd)
            if (!TextUtils.isEmpty(user?.userName)) {
                tvRecommendUser2nd.text = user?.userName
            }
        } else if (index == 2) {
            val headImg = BitmapServerUtil.buildScaledUrl(user?.headImg,
                    BitmapServerUtil.Scale.C_100_100,
                    BitmapServerUtil.Type.WEBP)
            Glide.with(this)
                    .load(headImg)
                    .apply(createAvatarOptions())
                    .listener(object : RequestListener<Drawable?> {
                        // Same as the first slot, but for the third shimmer and avatar.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                            shimmer3rd.stopShimmerAnimation()
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            shimmer3rd.stopShimmerAnimation()
                            return false
                        }
                    })
                    .into(ivRecommendAvatar3rd)
            if (!TextUtils.isEmpty(user?.userName)) {
                tvRecommendUser3rd.text = user?.userName
            }
        }
    }
}
