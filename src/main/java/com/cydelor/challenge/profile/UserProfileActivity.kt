/*
 * Shows one user's profile screen: a header with name, avatar, gender, age, location, horoscope
 * and VIP styling above a two-page pager holding a photo fragment and a detail fragment, plus a
 * title bar that fades in as the header scrolls away. Launch extras seed a minimal userInfo, and
 * setupWindow builds the fragments and picks which action buttons appear from the viewer's
 * relation to the profile and from the source extra. loadUserProfile then replaces userInfo with
 * the server copy and rebinds. When launched with a transition view, the header is drawn over that
 * view's bounds and animated into place, and animated exits run the reverse before finishing.
 * Like, dislike, super like, unmatch and back all close the screen through finishWithResult, which
 * returns a click_type code to the caller.
 */
package com.cydelor.challenge.profile

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.melnetor.selfie.route.Activity
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.api.UserInfoRepository
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.base.BaseFragment
import com.cydelor.challenge.bean.PhotoList
import com.cydelor.challenge.bean.ViewInfo
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.gift.GiftSelectorActivity
import com.cydelor.challenge.user.UserBaseInfo
import com.cydelor.challenge.user.UserProfileInfo
import com.cydelor.challenge.userprofile.ProfileChangeNotifier
import com.cydelor.challenge.userprofile.ProfileEditActivity
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.util.HoroscopeManager
import com.cydelor.challenge.util.ImageFileHelper
import com.cydelor.challenge.util.PackageInfo
import com.cydelor.challenge.widget.CircleImageView
import com.cydelor.challenge.widget.ScrollableViewPager
import com.cydelor.challenge.widget.stickynavlayout.view.SimpleViewPagerIndicator
import com.cydelor.challenge.widget.stickynavlayout.view.StickyNavLayout
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.LogUtils
import com.cydelor.common.utils.PackageUtils
import com.cydelor.common.utils.glide.GlideBitmapLoader
import com.cydelor.login.LoginFacade
import com.cydelor.login.server.LoginResultModel
import com.cydelor.login.thirdLogin.ThirdLoginListener
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart
import java.util.Calendar
import java.util.Date

/**
 * One user is shown per instance, keyed by the user_id extra; userInfo begins as a copy of the
 * launch extras and is later replaced whole, so the binders always read through that field instead
 * of caching values.
 */
@Activity(path = "challenge/user/profile")
class UserProfileActivity : BaseActivity<BaseActivityInfo>() {

    /**
     * All start overloads write the same extra keys that readIntentExtras reads back: user_id,
     * user_name, user_head_image, subType and source.
     */
    companion object {

        /**
         * Plain launch: no result is delivered back and no enter animation runs, because
         * need_enter_anim stays unset and readIntentExtras defaults it to false.
         */
        fun start(context: Context, uid: String, userName: String, headImg: String, subType: Int, from: String) {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("user_id", uid)
            intent.putExtra("user_name", userName)
            intent.putExtra("user_head_image", headImg)
            intent.putExtra("subType", subType)
            intent.putExtra("source", from)
            context.startActivity(intent)
        }

        /**
         * Launches for a result, so the caller receives the click_type extra set by
         * finishWithResult under the given requestCode.
         */
        fun start(context: android.app.Activity, uid: String, userName: String, headImg: String, subType: Int, from: String, requestCode: Int) {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("user_id", uid)
            intent.putExtra("user_name", userName)
            intent.putExtra("user_head_image", headImg)
            intent.putExtra("subType", subType)
            intent.putExtra("source", from)
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Same as the Activity variant, but the result is routed to the fragment's
         * onActivityResult; the intent takes fragment.activity as its context.
         */
        fun start(fragment: Fragment, uid: String, userName: String, headImg: String, subType: Int, from: String, requestCode: Int) {
            val intent = Intent(fragment.activity, UserProfileActivity::class.java)
            intent.putExtra("user_id", uid)
            intent.putExtra("user_name", userName)
            intent.putExtra("user_head_image", headImg)
            intent.putExtra("subType", subType)
            intent.putExtra("source", from)
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * Enables the animated entry: the transition view's geometry is captured into
         * view_info_extra at call time, and need_enter_anim makes readIntentExtras require that
         * extra.
         */
        fun start(context: Context, uid: String, userName: String, headImg: String, subType: Int, from: String, transitionView: View) {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("user_id", uid)
            intent.putExtra("user_name", userName)
            intent.putExtra("user_head_image", headImg)
            intent.putExtra("subType", subType)
            intent.putExtra("source", from)
            intent.putExtra("need_enter_anim", true)
            intent.putExtra("view_info_extra", ViewInfo.create(transitionView))
            context.startActivity(intent)
        }

        /**
         * Animated entry combined with a result request; this and the previous overload are the
         * only ones that set need_enter_anim.
         */
        fun start(context: android.app.Activity, uid: String, userName: String, headImg: String, subType: Int, from: String, transitionView: View, requestCode: Int) {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("user_id", uid)
            intent.putExtra("user_name", userName)
            intent.putExtra("user_head_image", headImg)
            intent.putExtra("subType", subType)
            intent.putExtra("source", from)
            intent.putExtra("need_enter_anim", true)
            intent.putExtra("view_info_extra", ViewInfo.create(transitionView))
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Launch origin; compared against fixed strings to choose the bottom buttons in setupWindow,
     * the tracking label when sharing, and whether the more menu treats the visit as coming from
     * chat.
     */
    private var source: String? = null

    /**
     * Local path of the avatar saved as JPEG on the first share; once set, later shares reuse it
     * instead of loading the image again.
     */
    private var shareUrl: String? = null

    /**
     * Views moved during the enter and exit transitions; assigned in initViews, so the animation
     * methods must not run before it.
     */
    private lateinit var mRootView: View

    private lateinit var mViewTitleBar: View

    private lateinit var mLayoutTopBg: View

    private lateinit var mLayoutIndicator: View

    private lateinit var mViewPager: View

    /**
     * Null only before readIntentExtras; the binding code dereferences it with !!, relying on
     * onCreate having filled it first.
     */
    private var userInfo: UserBaseInfo? = null

    /**
     * Created once in setupWindow and reused by the page listener, the add-photo and back-to-top
     * buttons, and onActivityResult, which routes the photo request codes 4128 and 4099 to it.
     */
    private lateinit var mUserPhotoFragment: UserPhotoFragment

    private lateinit var mProfileDetailFragment: ProfileDetailFragment

    /**
     * True only when launched through a transitionView overload; makes back, finish and
     * finishWithResult choose the animated exit over a plain finish.
     */
    private var needEnterAnim = false

    /**
     * Start-view geometry from the launching screen; source of the translation and scale in both
     * runEnterTransform and playExitAnimation.
     */
    private var viewInfo: ViewInfo? = null

    /**
     * Scale computed once on entry and reused on exit, so the header shrinks back to the same size
     * it grew from.
     */
    private var enterScale = 0f

    /**
     * Time of the last tap on the user name; the gap to the next tap is measured against it.
     */
    private var clickTime = 0L

    /**
     * Count of consecutive name taps each under 300 ms apart; any slower tap resets it to 0.
     */
    private var clickCount = 0

    /**
     * Backing list handed to PhotoPagerAdapter in initViews and filled in setupWindow, so the
     * adapter holds this same list instance and is notified once it is filled.
     */
    private val fragments = ArrayList<BaseFragment>()

    /**
     * Builds a new userInfo on every call, so only the five extras are set; fields such as gender
     * and birthTime keep UserBaseInfo's defaults until loadUserProfile replaces the object.
     */
    private fun readIntentExtras() {
        source = intent.getStringExtra("source")
        userInfo = UserBaseInfo()
        userInfo!!.uid = intent.getStringExtra("user_id")
        userInfo!!.userName = intent.getStringExtra("user_name")
        userInfo!!.headImg = intent.getStringExtra("user_head_image")
        userInfo!!.subType = intent.getIntExtra("subType", 0)
        // Profiles that UserManager.isSystemUserId marks as system accounts log a dedicated show
        // event here, once per creation.
        if (UserManager.isSystemUserId(userInfo!!.uid)) {
            ChallengeLauncher.trackEventName("social_chat_list_sweetie_profile_show")
        }
        needEnterAnim = intent.getBooleanExtra("need_enter_anim", false)
        if (needEnterAnim) {
            // The cast needs view_info_extra to be present, and both start overloads that set
            // need_enter_anim put it. Turning off the window transition leaves the header
            // animation as the only visible entry effect.
            viewInfo = intent.getSerializableExtra("view_info_extra") as ViewInfo
            overridePendingTransition(0, 0)
        }
    }

    override fun setLayout() {
        setContentView(R.layout.activity_user_profile)
    }

    /**
     * Extras are read before super.onCreate so needEnterAnim, viewInfo and userInfo are already
     * set for whatever the base class runs during creation. setupWindow comes after it because it
     * looks up views in the content layout and fills the fragments list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        readIntentExtras()
        super.onCreate(savedInstanceState)
        setupWindow()
    }

    private fun showMoreDialog() {
        // Only the chat source is passed as true; the remaining arguments are fixed for this
        // screen.
        val isFromChat = "show_matcher_profile_from_chat" == source
        DialogHelper.showChatMatchPageMenu(this, object : DialogHelper.MatchMenuListener {
            override fun onReport() {
                // Reports the viewed user; a null uid is passed through as is.
                DialogHelper.showReportDialog(this@UserProfileActivity, userInfo?.uid, 1)
            }

            override fun onRemoveAllMessages() {
            }

            override fun onUnmatch() {
                // Unmatch closes the screen with click_type 4 so the caller can act on it.
                finishWithResult(4)
            }
        }, isFromChat, false, 50)
    }

    /**
     * Open gift selector
     */
    private fun openGiftSelector() {
        // A guest is sent to login instead; this method returns and does not reopen the gift
        // selector after the login completes.
        if (UserManager.getInstance().myAccount == null) {
            ensureLogin()
            return
        }
        // Tracks the gift tap, then opens the selector for the viewed user with their first image;
        // the two trailing integers are fixed values.
        ChallengeLauncher.trackEventWithParams("social_homepage_gift_click", "from", "profile")
        GiftSelectorActivity.startFromActivity(
            this,
            userInfo?.uid,
            userInfo?.userName,
            userInfo?.firstImage,
            1,
            0
        )
    }

    /**
     * Can run more than once: ensureLogin reruns it after a login. The isEmpty guard keeps the two
     * fragments from being created and added twice, while button visibility, binding and the
     * profile load run again each time.
     */
    fun setupWindow() {
        if (fragments.isEmpty()) {
            mUserPhotoFragment = UserPhotoFragment.newInstance(
                userInfo?.uid
            )
            mProfileDetailFragment = ProfileDetailFragment.newInstance(userInfo?.uid)
            // These callbacks only touch header buttons, and the add-photo button follows the
            // empty state only on the viewer's own profile.
            mUserPhotoFragment.setFragmentListener(object : UserPhotoFragment.FragmentListener {
                override fun onEmptyStateChanged(isEmpty: Boolean) {
                    if (userInfo?.uid == UserManager.getInstance().myAccount?.uid) {
                        if (isEmpty) {
                            // On the own profile, an empty photo list hides the add-photo button
                            // here, and it is shown again once photos exist.
                            findViewById<View>(R.id.iv_add_photo)!!.visibility = View.GONE
                        } else {
                            findViewById<View>(R.id.iv_add_photo)!!.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onScrollableChanged(scrollable: Boolean) {
                    // Back-to-top follows the fragment's scrollable flag; onPageSelected
                    // recomputes it from hasMultiplePhotos when page 0 is shown again.
                    findViewById<View>(R.id.rl_back_to_top)!!.visibility = if (scrollable) View.VISIBLE else View.GONE
                }
            })
            // Order matters: index 0 is the photo page and index 1 the detail page, matching the
            // tabs and onPageSelected.
            fragments.add(mUserPhotoFragment)
            fragments.add(mProfileDetailFragment)
        }
        val viewPagerTop: ScrollableViewPager = findViewById<ScrollableViewPager>(R.id.id_stickynavlayout_viewpager)!!
        // If the pager already has an adapter over this list, it is told the list now holds the
        // fragments; the ?. skips this when no adapter is set.
        viewPagerTop.adapter?.notifyDataSetChanged()
        // Another, non-system user: the source decides the action area. Rank shows only the
        // floating gift button, like shows the bottom menu without super like, home shows the full
        // bottom menu, and any other source, null included, shows neither.
        if (!UserManager.isSystemUserId(userInfo?.uid) && UserManager.getInstance().myAccount?.uid != userInfo?.uid) {
            when (source) {
                "show_matcher_profile_from_rank" -> {
                    findViewById<View>(R.id.iv_right_bottom_send_gift)!!.visibility = View.VISIBLE
                    findViewById<View>(R.id.ll_bottom_menu)!!.visibility = View.GONE
                }
                "show_matcher_profile_from_like" -> {
                    findViewById<View>(R.id.iv_right_bottom_send_gift)!!.visibility = View.GONE
                    findViewById<View>(R.id.ll_bottom_menu)!!.visibility = View.VISIBLE
                    findViewById<View>(R.id.iv_super_like)!!.visibility = View.GONE
                }
                "show_matcher_profile_from_home" -> {
                    findViewById<View>(R.id.iv_right_bottom_send_gift)!!.visibility = View.GONE
                    findViewById<View>(R.id.ll_bottom_menu)!!.visibility = View.VISIBLE
                }
                else -> {
                    findViewById<View>(R.id.iv_right_bottom_send_gift)!!.visibility = View.GONE
                    findViewById<View>(R.id.ll_bottom_menu)!!.visibility = View.GONE
                }
            }
        } else {
            // Own or system profile: no more menu and no bottom menu; the share button appears
            // only on the viewer's own profile.
            findViewById<View>(R.id.iv_more)!!.visibility = View.GONE
            findViewById<View>(R.id.ll_bottom_menu)!!.visibility = View.GONE
            if (UserManager.getInstance().myAccount?.uid == userInfo?.uid) {
                findViewById<View>(R.id.iv_share)!!.visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.iv_share)!!.visibility = View.GONE
            }
        }
        if (UserManager.getInstance().myAccount?.uid == userInfo?.uid) {
            findViewById<View>(R.id.iv_more)!!.visibility = View.GONE
        }
        // Binds from the extras-only userInfo right away, then starts the server fetch that
        // rebinds with full data.
        bindUserInfo()
        loadUserProfile()
    }

    override fun onCutoutResult(isSupport: Boolean, insetRect: Rect?, boundingRect: Rect?) {
        // With an inset rectangle the title bar grows by its height. Because setTitleBarOffset
        // adds to the stored base height, this replaces the status-bar offset applied in initViews
        // rather than adding to it.
        super.onCutoutResult(isSupport, insetRect, boundingRect)
        if (insetRect != null) {
            setTitleBarOffset(insetRect.height())
        }
    }

    /**
     *  Make sure user has logged in
     */
    fun ensureLogin() {
        // Adjusts the title bar, then checks login: when isSnapLiteApp is true the token is
        // validated in place, otherwise the login screen opens with request code 1.
        setTitleBarOffset(DisplayUtils.getOffset(this, R.string.text_token_invalid))
        if (PackageInfo.isSnapLiteApp()) {
            val appType = PackageInfo.getAppType()
            // Error or cancel closes the profile; success records the login with UserManager and
            // reruns setupWindow so visibility and binding reflect the new account.
            LoginFacade.validateLoginToken(this, object : ThirdLoginListener {
                override fun onError(errorCode: Int, message: String) {
                    finish()
                }

                override fun cancel() {
                    finish()
                }

                override fun onUserInfo(userInfoFromThirdPart: UserInfoFromThirdPart) {}
                override fun onLoginSuccess(resultModel: LoginResultModel, isNewUser: Boolean) {
                    UserManager.getInstance().onLogin(resultModel)
                    setupWindow()
                }
            }, appType)
        } else {
            ChallengeLauncher.openLogin(this, 1)
        }
    }

    override fun initViews() {
        // Caches the views the transition animations move; later code still looks most other views
        // up by id on each use.
        mRootView = findViewById<View>(R.id.rl_root_container)!!
        mViewTitleBar = findViewById<View>(R.id.rl_top_title)!!
        mLayoutTopBg = findViewById<View>(R.id.id_stickynavlayout_topview)!!
        mLayoutIndicator = findViewById<View>(R.id.id_stickynavlayout_indicator)!!
        mViewPager = findViewById<View>(R.id.id_stickynavlayout_viewpager)!!
        // Deferred by 500 ms because getHeight returns 0 until the title bar has been laid out;
        // the sticky layout then takes the measured height as its fixed top.
        DisplayUtils.postDelayed({
            findViewById<StickyNavLayout>(R.id.sticky_nav_layout)!!.setFixedHight(findViewById<RelativeLayout>(R.id.rl_top_title)!!.getHeight())
        }, 500)
        // The title background starts fully transparent and applyTitleBarAlpha fades it in; mutate
        // keeps the alpha change off other users of the same drawable.
        findViewById<RelativeLayout>(R.id.rl_top_title)!!.background.mutate().alpha = 0
        if (isMarshmallowOrLater()) {
            // Grows the title bar by the status bar height; see setTitleBarOffset for how repeated
            // offsets combine.
            setTitleBarOffset(ActivityUtils.getStatusBarHeight(this))
        }
        val viewPager: ScrollableViewPager = findViewById<ScrollableViewPager>(R.id.id_stickynavlayout_viewpager)!!
        // The adapter gets the fragments list by reference; setupWindow fills it and then notifies
        // the adapter.
        viewPager.adapter = PhotoPagerAdapter(supportFragmentManager, fragments)
        // Installs the scroll, tab, page and button listeners.
        isWindowTranslucent()
        if (needEnterAnim) {
            // Waits for the first pre-draw so the header has its final layout before
            // ViewInfo.create measures it; returning false cancels that frame, so the
            // untransformed header is never drawn.
            mLayoutTopBg.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (isFinishing) {
                        return false
                    }
                    // Removed first so the transform and the animation start only once.
                    mLayoutTopBg.viewTreeObserver.removeOnPreDrawListener(this)
                    runEnterTransform()
                    playEnterAnimation()
                    return false
                }
            })
        }
    }

    /**
     * Shares the viewed profile: tracks the tap, then on Lollipop and later asks for storage
     * permission with request code 101 and returns early when requestPermission reports false.
     */
    fun resetScreenOrientation() {
        ChallengeLauncher.trackEventWithParams("chat_share_click", "from", "others")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!PackageUtils.requestPermission(this@UserProfileActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 101)) {
                return
            }
        }
        // Tracking label from source: home and rank get their own, and every other non-empty
        // source counts as chat; an empty or null source is not tracked.
        if (!TextUtils.isEmpty(source)) {
            if ("show_matcher_profile_from_home" == source) {
                ChallengeLauncher.trackEventWithParams("social_homepage_person_click", "from", "home_in_share")
            } else if ("show_matcher_profile_from_rank" == source) {
                ChallengeLauncher.trackEventWithParams("social_homepage_person_click", "from", "rank_in_share")
            } else {
                ChallengeLauncher.trackEventWithParams("social_homepage_person_click", "from", "chat_in_share")
            }
        }
        // First share: with a head image, a progress dialog covers the async avatar load, then the
        // bitmap is written as JPEG, its path is cached in shareUrl and shared. Without a head
        // image nothing happens.
        if (TextUtils.isEmpty(shareUrl)) {
            if (userInfo != null && !TextUtils.isEmpty(userInfo?.headImg)) {
                val dialog = DialogHelper.createCustomDialog(this)
                dialog.show()
                // 1. create loader
                val loader = GlideBitmapLoader.create(this)
                loader.setUrl(userInfo?.headImg)
                // 2. setup callback
                loader.setCallback(object : GlideBitmapLoader.LoadCallback {
                    override fun onLoadFailed() {
                        // A failed load only dismisses the dialog; shareUrl stays empty, so the
                        // next tap tries again.
                        DialogHelper.dismissDialog(dialog)
                    }

                    override fun onResourceReady(bitmap: Bitmap, url: String) {
                        // Caching the path lets the else branch below share directly on later
                        // taps.
                        shareUrl = ImageFileHelper.saveJpeg(bitmap)
                        ChallengeLauncher.shareOtherProfile(this@UserProfileActivity, shareUrl)
                        DialogHelper.dismissDialog(dialog)
                    }
                })
                // 3. start load task
                loader.load()
            }
        } else {
            ChallengeLauncher.shareOtherProfile(this, shareUrl)
        }
    }

    /**
     * Wires all header interaction: the sticky-layout scroll drives the title fade, the two tabs
     * and page swipes keep the pager and tab styling in step, and the action buttons map to their
     * handlers.
     */
    fun isWindowTranslucent() {
        findViewById<StickyNavLayout>(R.id.sticky_nav_layout)!!.setScrollerListener(object :
            StickyNavLayout.ScrollerListener {
            override fun onScroll(totalDistance: Int, topViewHight: Int) {
                LogUtils.logDebugObject("setScrollerListener", totalDistance)
                // Scroll distance as a fraction of the top view height, capped at 1; the 1.0f
                // factor forces float division. Example: totalDistance -150 with topViewHight 300
                // gives 0.5 and a title alpha of 127, while a distance of 400 caps at 1 and
                // switches to the solid title style.
                val alphaRate = 1.0f * Math.abs(totalDistance) / topViewHight
                applyTitleBarAlpha(alphaRate.coerceAtMost(1.0f))
            }
        })
        // Tab clicks only restyle the tabs and set currentItem; the page listener then applies the
        // same styling and also toggles the edit, add-photo and back-to-top buttons.
        findViewById<RelativeLayout>(R.id.rl_photo)!!.setOnClickListener {
            findViewById<TextView>(R.id.tv_photo_label)!!.setTextColor(resources.getColor(R.color.textview_yellow_4))
            findViewById<View>(R.id.bottom_view_photo)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_profile_label)!!.setTextColor(resources.getColor(R.color.text_color_black_title))
            findViewById<View>(R.id.bottom_view_profile)!!.visibility = View.GONE
            findViewById<ScrollableViewPager>(R.id.id_stickynavlayout_viewpager)!!.currentItem = 0
        }
        findViewById<RelativeLayout>(R.id.rl_profile)!!.setOnClickListener {
            findViewById<TextView>(R.id.tv_photo_label)!!.setTextColor(resources.getColor(R.color.text_color_black_title))
            findViewById<View>(R.id.bottom_view_photo)!!.visibility = View.GONE
            findViewById<TextView>(R.id.tv_profile_label)!!.setTextColor(resources.getColor(R.color.textview_yellow_4))
            findViewById<View>(R.id.bottom_view_profile)!!.visibility = View.VISIBLE
            findViewById<ScrollableViewPager>(R.id.id_stickynavlayout_viewpager)!!.currentItem = 1
        }
        // Opens the profile editor with request code 4097 only when isDeviceSupported() is false
        // and hasNoNotch() is true; onActivityResult rebinds after an OK result.
        findViewById<ImageView>(R.id.iv_profile_edit)!!.setOnClickListener {
            if (!isDeviceSupported()) {
                if (hasNoNotch()) {
                    val intent = Intent(this@UserProfileActivity, ProfileEditActivity::class.java)
                    startActivityForResult(intent, 4097)
                }
            }
        }
        findViewById<ScrollableViewPager>(R.id.id_stickynavlayout_viewpager)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Forwards swipe progress so the indicator tracks the pager between pages.
                findViewById<SimpleViewPagerIndicator>(R.id.id_stickynavlayout_indicator)!!.scroll(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // Page 0 is photos: edit is hidden, add-photo shows only on the own profile, and
                // back-to-top shows when hasMultiplePhotos() is true.
                if (position == 0) {
                    findViewById<TextView>(R.id.tv_photo_label)!!.setTextColor(resources.getColor(R.color.textview_yellow_4))
                    findViewById<View>(R.id.bottom_view_photo)!!.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_profile_label)!!.setTextColor(resources.getColor(R.color.text_color_black_title))
                    findViewById<View>(R.id.bottom_view_profile)!!.visibility = View.GONE
                    findViewById<View>(R.id.iv_profile_edit)!!.visibility = View.GONE
                    if (userInfo?.uid == UserManager.getInstance().myAccount?.uid) {
                        findViewById<View>(R.id.iv_add_photo)!!.visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.iv_add_photo)!!.visibility = View.GONE
                    }
                    findViewById<View>(R.id.rl_back_to_top)!!.visibility = if (mUserPhotoFragment.hasMultiplePhotos()) View.VISIBLE else View.GONE
                } else if (position == 1) {
                    // Page 1 is details: edit shows only on the own profile, while add-photo and
                    // back-to-top are always hidden.
                    findViewById<TextView>(R.id.tv_photo_label)!!.setTextColor(resources.getColor(R.color.text_color_black_title))
                    findViewById<View>(R.id.bottom_view_photo)!!.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_profile_label)!!.setTextColor(resources.getColor(R.color.textview_yellow_4))
                    findViewById<View>(R.id.bottom_view_profile)!!.visibility = View.VISIBLE
                    if (userInfo?.uid == UserManager.getInstance().myAccount?.uid) {
                        findViewById<View>(R.id.iv_profile_edit)!!.visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.iv_profile_edit)!!.visibility = View.GONE
                    }
                    findViewById<View>(R.id.iv_add_photo)!!.visibility = View.GONE
                    findViewById<View>(R.id.rl_back_to_top)!!.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Photo picking goes through the photo fragment; its results come back through
        // onActivityResult with 4128 or 4099.
        findViewById<View>(R.id.iv_add_photo)!!.setOnClickListener { mUserPhotoFragment.requestPickPhoto() }
        findViewById<View>(R.id.rl_back_to_top)!!.setOnClickListener {
            // Hidden at once on tap; the fragment's onScrollableChanged callback can show it
            // again.
            findViewById<View>(R.id.rl_back_to_top)!!.visibility = View.GONE
            mUserPhotoFragment.scrollToTop()
        }
        // Decision buttons close the screen with click_type 2 for dislike, 1 for like and 3 for
        // super like.
        findViewById<View>(R.id.iv_dislike)!!.setOnClickListener { finishWithResult(2) }
        findViewById<View>(R.id.iv_like)!!.setOnClickListener { finishWithResult(1) }
        findViewById<View>(R.id.iv_super_like)!!.setOnClickListener { finishWithResult(3) }
        findViewById<View>(R.id.iv_share)!!.setOnClickListener { resetScreenOrientation() }
        findViewById<View>(R.id.iv_more)!!.setOnClickListener { showMoreDialog() }
        findViewById<View>(R.id.iv_gift)!!.setOnClickListener { openGiftSelector() }
        findViewById<View>(R.id.iv_right_bottom_send_gift)!!.setOnClickListener { openGiftSelector() }
        // The back icon makes the same exit choice as finishWithResult but sets no result.
        findViewById<View>(R.id.iv_back)!!.setOnClickListener {
            if (needEnterAnim) {
                playExitAnimation()
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_user_name)!!.setOnClickListener {
            // Hidden gesture: five quick taps, each under 300 ms after the previous, copy the uid.
            // Trace: tap 1 resets the count to 0, taps 2 to 5 raise it to 4, and reaching 4 copies
            // and shows a toast; further quick taps go past 4 and do nothing until a slow tap
            // resets.
            val currentTime = System.currentTimeMillis()
            if (currentTime - clickTime < 300) {
                clickCount++
                if (clickCount == 4 && userInfo != null) {
                    ActivityUtils.copyToClipboard(this@UserProfileActivity, userInfo?.uid)
                    showToastMessage("userId: " + userInfo?.uid)
                }
            } else {
                clickCount = 0
            }
            clickTime = currentTime
        }
    }

    /**
     * Request codes: 4128 returns a chosen photo, 4099 carries a picked image to upload, and 4097
     * comes back from the profile editor.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4128) {
            if (resultCode == RESULT_OK && data != null) {
                // On OK with data the photo is added; any other outcome reopens the picker.
                val photo = data.getSerializableExtra("photo") as PhotoList.Photo
                mUserPhotoFragment.addPhoto(photo)
            } else {
                mUserPhotoFragment.requestPickPhoto()
            }
        } else if (requestCode == 4099) {
            // Forwarded whatever the resultCode and even with null data; the fragment receives
            // both as they are.
            mUserPhotoFragment.uploadPickedPhoto(resultCode, data)
        } else if (requestCode == 4097 && resultCode == RESULT_OK) {
            // After an edit the viewer's own account becomes the shown user, then the header and
            // the detail page are refreshed.
            userInfo = UserManager.getInstance().myAccount
            bindUserInfo()
            mProfileDetailFragment.refreshProfile()
        }
    }

    override fun onBackPressed() {
        // System back also returns RESULT_OK, with click_type -1, and uses the animated exit when
        // the screen entered with one.
        finishWithResult(-1)
    }

    /**
     * Skips without a uid; failures are ignored, which leaves the extras-based header in place.
     */
    private fun loadUserProfile() {
        if (userInfo?.uid == null) {
            return
        }
        UserInfoRepository.fetchBaseInfo(userInfo?.uid!!, object : UserInfoRepository.UserInfoCallback {
            override fun onFailure(code: Int, message: String?) {
            }

            override fun onSuccess(baseInfo: UserBaseInfo?, profileInfo: UserProfileInfo?) {
                // The callback can arrive after the screen started finishing, and then it does
                // nothing; a null baseInfo also leaves the current data unchanged.
                if (isFinishing) {
                    return
                }
                baseInfo?.let {
                    userInfo = baseInfo
                    bindUserInfo()
                    // The lateinit check guards the detail fragment before it is used.
                    if (::mProfileDetailFragment.isInitialized) {
                        mProfileDetailFragment.updateBaseInfo(userInfo)
                    }
                }
            }
        })
    }

    // 出生日期，出生日期为初始值表示未设置
    private fun calculateAge(birthday: Long, serverAge: Int): Int {
        // Returns 0, which bindUserInfo treats as hidden, when there is neither a birthday nor a
        // positive server age. Otherwise a positive local value wins; for example, local 0 with
        // server 25 gives 25, and local 0 with server 0 gives 0.
        if (birthday == Long.MIN_VALUE && serverAge <= 0) {
            return 0
        }
        val localAge = ActivityUtils.daysSinceMillis(birthday) // 本地计算的年龄
        return if (localAge > 0 || serverAge <= 0) {
            localAge
        } else {
            serverAge
        }
    }

    private fun showHoroscope(birthday: Long) {
        // Long.MIN_VALUE marks an unset birthday, so the horoscope label is hidden.
        if (birthday == Long.MIN_VALUE) {
            findViewById<TextView>(R.id.tv_user_horoscope)!!.visibility = View.GONE
            return
        }

        // 计算星座，需要用到的是出生日期的月与天，不需要计算年份的差值
        val calendar = Calendar.getInstance()
        // Calendar.getInstance uses the default time zone, so near midnight the day can differ
        // between zones.
        calendar.time = Date(birthday)
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        findViewById<TextView>(R.id.tv_user_horoscope)!!.visibility = View.VISIBLE
        // The separator before the horoscope shows when the age or the location is visible, so
        // bindUserInfo must have set both of those first.
        if (findViewById<TextView>(R.id.tv_user_age)!!.visibility == View.VISIBLE) {
            findViewById<View>(R.id.view_user_location)!!.visibility = View.VISIBLE
        } else {
            if (findViewById<TextView>(R.id.tv_user_location)!!.visibility == View.VISIBLE) {
                findViewById<View>(R.id.view_user_location)!!.visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_user_location)!!.visibility = View.GONE
            }
        }
        // Calendar.MONTH is zero-based, hence the + 1: a 15 March birthday becomes
        // getHoroscopeText(3, 15), wrapped in parentheses.
        findViewById<TextView>(R.id.tv_user_horoscope)!!.text = String.format("(%s)", HoroscopeManager.getInstance().getHoroscopeText(month + 1, day))
    }

    // 显示用户信息
    private fun bindUserInfo() {
        // 用户昵称
        findViewById<TextView>(R.id.tv_user_name)!!.text = userInfo?.userName
        // The name is written both to the header and to the title bar that appears once the header
        // scrolls away.
        findViewById<TextView>(R.id.tv_user_name_in_title)!!.text = userInfo?.userName

        // The avatar loads asynchronously; the rest of the binding does not wait for it.
        loadAvatar()

        // 性别：0 未知 1 男 2 女
        when (userInfo!!.gender) {
            // Gender values outside 0, 1 and 2 match no branch and leave the icon as it was.
            0 -> {
                findViewById<ImageView>(R.id.iv_user_sex)!!.visibility = View.GONE
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_user_sex)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_user_sex)!!.setImageResource(R.drawable.icon_gender_male)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_user_sex)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_user_sex)!!.setImageResource(R.drawable.icon_profile_sex_female)
            }
        }
        // 年龄
        val age = calculateAge(userInfo!!.birthTime, userInfo!!.age)
        // Age 0 hides the label. The location and horoscope separators read this label's
        // visibility, so this step must come before them.
        if (age != 0) {
            findViewById<TextView>(R.id.tv_user_age)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_user_age)!!.text = age.toString()
        } else {
            findViewById<TextView>(R.id.tv_user_age)!!.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(userInfo!!.location)) {
            findViewById<TextView>(R.id.tv_user_location)!!.text = userInfo!!.location.toString()
            findViewById<TextView>(R.id.tv_user_location)!!.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_user_location)!!.visibility = View.VISIBLE

            // The age-location separator shows only when both sides are visible.
            if (findViewById<TextView>(R.id.tv_user_age)!!.visibility == View.VISIBLE) {
                findViewById<View>(R.id.view_user_age)!!.visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_user_age)!!.visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.tv_user_location)!!.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_user_location)!!.visibility = View.GONE

            // Without a location this separator is cleared here, and showHoroscope may turn it on
            // again from the age label.
            findViewById<View>(R.id.view_user_location)!!.visibility = View.GONE
        }

        // 星座
        showHoroscope(userInfo!!.birthTime)
        // Own or system profile: the more menu and the bottom menu are hidden, VIP styling comes
        // from the viewer's own account, and a system profile always gets the normal background.
        if (UserManager.isSystemUserId(userInfo?.uid) ||
            userInfo?.uid == UserManager.getInstance().myAccount?.uid) {
            findViewById<View>(R.id.ll_bottom_menu)!!.visibility = View.GONE
            findViewById<View>(R.id.iv_more)!!.visibility = View.GONE
            if (!UserManager.isSystemUserId(userInfo?.uid) && UserManager.getInstance().myAccount.isVipUser) {
                findViewById<View>(R.id.id_stickynavlayout_topview)!!.setBackgroundResource(R.drawable.snap_user_profile_vip_bg)
                findViewById<View>(R.id.iv_vip_badge)!!.visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.id_stickynavlayout_topview)!!.setBackgroundResource(R.drawable.snap_user_profile_normal_bg)
                findViewById<View>(R.id.iv_vip_badge)!!.visibility = View.GONE
            }
        } else {
            // Other users: the more menu is shown and VIP styling comes from the fetched user's
            // flag, which keeps its default until loadUserProfile returns.
            findViewById<View>(R.id.iv_more)!!.visibility = View.VISIBLE
            if (userInfo!!.isVipUser()) {
                findViewById<View>(R.id.id_stickynavlayout_topview)!!.setBackgroundResource(R.drawable.snap_user_profile_vip_bg)
                findViewById<View>(R.id.iv_vip_badge)!!.visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.id_stickynavlayout_topview)!!.setBackgroundResource(R.drawable.snap_user_profile_normal_bg)
                findViewById<View>(R.id.iv_vip_badge)!!.visibility = View.GONE
            }
        }
    }

    // 显示用户头像
    private fun loadAvatar() {
        // 1. create loader
        val loader = GlideBitmapLoader.create(this)
        // Loads userInfo.headImg into the round avatar; a failed load shows the placeholder image.
        loader.setUrl(userInfo?.headImg)
        // 2. setup callback
        loader.setCallback(object : GlideBitmapLoader.LoadCallback {
            override fun onLoadFailed() {
                findViewById<CircleImageView>(R.id.iv_user_avatar)!!
                    .setImageResource(R.drawable.sc_image_default_place_hold_100)
            }

            override fun onResourceReady(bitmap: Bitmap, url: String) {
                findViewById<CircleImageView>(R.id.iv_user_avatar)!!.setImageBitmap(bitmap)
            }
        })
        // 3. start load task
        loader.load()
    }

    /**
     * Runs on plain finishes; after an animated entry it still notifies listeners and drops the
     * window transition. playExitAnimation bypasses this override by calling the base finish
     * directly.
     */
    override fun finish() {
        super.finish()
        if (needEnterAnim) {
            ProfileChangeNotifier.getInstance().notifyEvent("")
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Result contract: RESULT_OK with click_type -1 for back, 1 like, 2 dislike, 3 super like and
     * 4 unmatch. The result is set before the exit starts, so it is in place when finish runs.
     */
    private fun finishWithResult(clickType: Int) {
        val i = Intent()
        i.putExtra("click_type", clickType)
        setResult(RESULT_OK, i)
        if (needEnterAnim) {
            playExitAnimation()
        } else {
            finish()
        }
    }

    /**
     * Places the header over the launching view: one translation between the two view infos moves
     * the header, indicator and pager together, while only the header is scaled, by a factor
     * derived from the stored bitmap size.
     */
    private fun runEnterTransform() {
        val endViewInfo = ViewInfo.create(mLayoutTopBg)
        val translateX = ViewInfo.getTranslateX(viewInfo, endViewInfo).toFloat()
        val translateY = ViewInfo.getTranslateY(viewInfo, endViewInfo).toFloat()
        val bitmapInfo = viewInfo!!.mBitmapInfo
        enterScale = ViewInfo.getScale(viewInfo, endViewInfo, bitmapInfo.mBitmapWidth, bitmapInfo.mBitmapHeight)
        mLayoutTopBg.scaleX = enterScale
        mLayoutTopBg.scaleY = enterScale
        mLayoutTopBg.translationX = translateX
        mLayoutTopBg.translationY = translateY
        mLayoutIndicator.translationX = translateX
        mLayoutIndicator.translationY = translateY
        mViewPager.translationX = translateX
        mViewPager.translationY = translateY
    }

    /**
     * The title bar's original height is stored in its tag on first use, so each call sets base
     * plus offset instead of stacking. Example: base 48 and offset 24 give 72; a later offset of
     * 30 gives 78, not 102. The sticky layout's fixed height follows the new value.
     */
    private fun setTitleBarOffset(offset: Int) {
        val titleBarParam = mViewTitleBar.layoutParams as ViewGroup.MarginLayoutParams
        if (mViewTitleBar.tag == null) {
            mViewTitleBar.tag = titleBarParam.height
        }
        titleBarParam.height = mViewTitleBar.tag as Int + offset
        mViewTitleBar.layoutParams = titleBarParam
        findViewById<StickyNavLayout>(R.id.sticky_nav_layout)!!.setFixedHight(titleBarParam.height)
    }

    /**
     * Animates the header from the entry transform back to identity over 250 ms. Once it starts,
     * the title bar, indicator and pager fade to full alpha and slide home, and the root
     * background fades in from 0 to 255.
     */
    private fun playEnterAnimation() {
        ProfileChangeNotifier.getInstance().notifyLogout()
        mLayoutTopBg.animate()
            .setDuration(250).scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
            .setListener(object : AnimatorListenerAdapter() {

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // Skipped once the screen is finishing.
                    if (isFinishing) {
                        return
                    }
                    mViewTitleBar.animate().setDuration(250).alpha(1.0f).start()
                    mLayoutIndicator.animate().setDuration(250).alpha(1.0f).translationX(0f).translationY(0f).start()
                    mViewPager.animate().setDuration(250).alpha(1.0f).translationX(0f).translationY(0f).start()
                }
            }).start()
        val bgAnimator = ValueAnimator.ofInt(0, 255)
        bgAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Same finishing check on every background frame.
                if (isFinishing) {
                    return
                }
                val value = animation.animatedValue as Int
                mRootView.background.mutate().alpha = value
            }
        })
        bgAnimator.setDuration(250).start()
    }

    /**
     * Reverse of the entry: the translation is recomputed from the header's current layout, the
     * header shrinks to enterScale on an accelerating curve, its siblings fade out and move with
     * it, and the root background fades from 255 to 0.
     */
    private fun playExitAnimation() {
        ProfileChangeNotifier.getInstance().notifyEvent("")
        val endViewInfo = ViewInfo.create(mLayoutTopBg)
        val translateX = ViewInfo.getTranslateX(viewInfo, endViewInfo).toFloat()
        val translateY = ViewInfo.getTranslateY(viewInfo, endViewInfo).toFloat()
        mLayoutTopBg.animate()
            .setDuration(250).setInterpolator(AccelerateInterpolator())
            .scaleX(enterScale).scaleY(enterScale).translationX(translateX).translationY(translateY)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    mViewTitleBar.animate().setDuration(250).alpha(0.0f).start()
                    mLayoutIndicator.animate().setDuration(250).alpha(0.0f).translationX(translateX).translationY(translateY).start()
                    mViewPager.animate().setDuration(250).alpha(0.0f).translationX(translateX).translationY(translateY).start()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The base finish is called after the animation, so the override's notify and
                    // transition handling are not repeated; notifyRefresh follows as the screen
                    // closes.
                    super@UserProfileActivity.finish()
                    overridePendingTransition(0, 0)
                    ProfileChangeNotifier.getInstance().notifyRefresh()
                }
            }).start()
        val bgAnimator = ValueAnimator.ofInt(255, 0)
        bgAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                mRootView.background.mutate().alpha = value
            }
        })
        bgAnimator.setDuration(250).start()
    }

    // Switches the title bar icons once fully scrolled and fades its background by the given ratio.
    private fun applyTitleBarAlpha(alpha: Float) {
        // Only a full ratio of 1 switches to the solid style: dark icons, the title name, the VIP
        // marker and the status bar mode. Any smaller ratio restores the white icons and hides the
        // title name and the VIP marker.
        if (alpha >= 1) {
            findViewById<ImageView>(R.id.iv_back)!!.setImageResource(R.drawable.sc_selector_title_bar_icon_back)
            findViewById<ImageView>(R.id.iv_more)!!.setImageResource(R.drawable.sc_selector_title_bar_icon_more)
            findViewById<ImageView>(R.id.iv_share)!!.setImageResource(R.drawable.sc_selector_title_bar_icon_share)

            findViewById<TextView>(R.id.tv_user_name_in_title)!!.visibility = View.VISIBLE

            // On the own profile VIP comes from the viewer's account; for other users it comes
            // from userInfo, and there a system account never shows the VIP icon.
            if (userInfo?.uid == UserManager.getInstance().myAccount?.uid) {
                if (UserManager.getInstance().myAccount.isVipUser) {
                    findViewById<ImageView>(R.id.iv_vip_icon)!!.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_user_name_in_title)!!.setTextColor(resources.getColor(R.color.text_color_yellow_vip2))
                } else {
                    findViewById<ImageView>(R.id.iv_vip_icon)!!.visibility = View.GONE
                }
            } else {
                if (userInfo!!.isVipUser()) {
                    if (!UserManager.isSystemUserId(userInfo?.uid)) {
                        findViewById<ImageView>(R.id.iv_vip_icon)!!.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_user_name_in_title)!!.setTextColor(resources.getColor(R.color.text_color_black_title))
                    } else {
                        findViewById<ImageView>(R.id.iv_vip_icon)!!.visibility = View.GONE
                    }
                } else {
                    findViewById<ImageView>(R.id.iv_vip_icon)!!.visibility = View.GONE
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityUtils.enableStatusBarTransparent(this)
            }
        } else {
            findViewById<View>(R.id.iv_vip_icon)!!.visibility = View.GONE
            findViewById<TextView>(R.id.tv_user_name_in_title)!!.visibility = View.GONE

            findViewById<ImageView>(R.id.iv_back)!!.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white)
            findViewById<ImageView>(R.id.iv_more)!!.setImageResource(R.drawable.sc_selector_title_bar_icon_more_white)
            findViewById<ImageView>(R.id.iv_share)!!.setImageResource(R.drawable.sc_selector_title_bar_icon_share_white)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityUtils.enableStatusBarTransparentCompat(this)
            }
        }
        // Background alpha follows the ratio linearly: 0.5 gives 127 and 1 gives 255.
        findViewById<RelativeLayout>(R.id.rl_top_title)!!.background.mutate().alpha = (alpha * 255).toInt()
    }

    /**
     * No separate data step; loading starts from setupWindow.
     */
    override fun initData() {}
}
