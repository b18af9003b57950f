/*
 * Collects a user's gender and age on one onboarding step, then saves them and notifies a step
 * callback. Creation clones the current user into baseInfo. The age picker, the two gender tiles
 * and the continue button all edit baseInfo and then call updateContinueState, which enables the
 * button and picks which pulse animation points at the next missing field. On continue,
 * submitProfile sends baseInfo through UserInfoRepository only when gender or age differ from the
 * current user; otherwise the step callback fires at once. The from argument picks the layout, the
 * title text and the source name attached to every tracked event, while pageTag builds up a trail
 * of taps for the click event.
 */
package com.cydelor.challenge.dnatesting

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.api.UserInfoRepository
import com.cydelor.challenge.base.BaseFragment
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.snap.StepDoneCallback
import com.cydelor.challenge.user.UserBaseInfo
import com.cydelor.challenge.user.UserProfileInfo
import com.cydelor.challenge.util.ViewAnimations
import com.cydelor.challenge.util.ChatUtils
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.util.PackageInfo
import com.cydelor.challenge.widget.picker.StringScrollPicker
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.login.LoginFacade
import com.cydelor.login.server.LoginResultModel
import com.cydelor.login.thirdLogin.ThirdLoginListener
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart
import java.util.HashMap

class GenderAgeFragment : BaseFragment() {

    companion object Companion {

        /**
         * The source code goes into the arguments Bundle rather than a field, so it can be read
         * back after the fragment is recreated; onCreate, setUserVisibleHint and setUserVisible
         * each reread it from there.
         */
        fun newInstance(from: Int): GenderAgeFragment {
            return GenderAgeFragment().apply {
                arguments = Bundle().apply { putInt("from", from) }
            }
        }
    }

    /**
     * Source code: 0 is a snap launch, 1 to 5 are named sources, and the same mapping is used in
     * onCreateView and resolveSourceName.
     */
    private var from = 0
    /**
     * Working profile that every selection writes to; isInfoChanged compares it with UserManager's
     * current user to decide whether anything needs saving.
     */
    private var baseInfo: UserBaseInfo? = null
    private var snapListener: StepDoneCallback? = null
    /**
     * Read in bindViews when from is 0 to choose the title strings, so setVip must be called
     * before the view is created to have any effect there.
     */
    private var vip = false
    private lateinit var tvTitle: TextView
    private lateinit var layoutGenderContainer: View
    private lateinit var lottieMale: LottieAnimationView
    private lateinit var lottieFemale: LottieAnimationView
    private lateinit var ivMale: ImageView
    private lateinit var tvGenderMale: TextView
    private lateinit var ivFemale: ImageView
    private lateinit var tvGenderFemale: TextView
    private lateinit var layoutAgeContainer: View
    private lateinit var tvContinue: TextView
    private lateinit var scrollPicker: StringScrollPicker
    /**
     * Kept so it can be removed in onDestroy and before it is registered again in bindListeners.
     */
    private var userChangeListener: UserManager.UserChangeAdapter? = null
    private lateinit var genderAnimation: ObjectAnimator
    private lateinit var ageAnimation: ObjectAnimator
    private lateinit var btnAnimation: ObjectAnimator
    /**
     * Extra top margin requested by the host, added on top of the title's original margin in
     * applyTitleMargin.
     */
    private var topOffset = 0
    /**
     * Trail of interactions sent as the click parameter; for example, picking an age, tapping male
     * and then continue gives "_age_male_continue".
     */
    private var pageTag = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Working state comes from clone() of the current user, and edits land on this object
        // until submitProfile sends it.
        baseInfo = UserManager.getInstance().currentUser.clone()
        arguments?.let { from = it.getInt("from") }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layoutId = when (from) {
            1 -> R.layout.sc_layout_profile_edit_gender_age_dna
            2 -> R.layout.sc_layout_profile_edit_gender_age_money_tree
            3 -> R.layout.sc_layout_profile_edit_gender_age_bollywood
            4 -> R.layout.sc_layout_profile_edit_gender_age_crown
            5 -> R.layout.sc_layout_profile_edit_gender_age_normal
            else -> R.layout.sc_layout_profile_edit_gender_age
        }
        return inflater.inflate(layoutId, container, false)
    }

    override fun onDestroy() {
        // Unregisters the listener added in bindListeners so UserManager no longer calls back into
        // a destroyed fragment.
        UserManager.getInstance().removeUserChangeListener(userChangeListener)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        bindListeners()
        applyUserInfo()
    }

    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        // from is read again here because this hook can run before onCreate has copied it from the
        // arguments.
        arguments?.let { from = it.getInt("from") }
        // The show event for source 2 is tracked in setUserVisible instead, so each source reports
        // it from only one of the two visibility hooks.
        if (visible && from != 2) {
            ChallengeLauncher.trackEventWithParams("activity_info_gender_age_show", "from", resolveSourceName())
        }
    }

    fun setSnapListener(listener: StepDoneCallback) {
        snapListener = listener
    }

    override fun setUserVisible(visible: Boolean) {
        super.setUserVisible(visible)
        arguments?.let { from = it.getInt("from") }
        if (visible && from == 2) {
            ChallengeLauncher.trackEventWithParams("activity_info_gender_age_show", "from", resolveSourceName())
        }
    }

    /**
     * for snap launch
     */
    fun setVip(isVip: Boolean) {
        vip = isVip
    }

    fun setTitleOffset(offset: Int) {
        // Applies the margin at once when the view exists; if it does not yet, applyTitleMargin
        // returns early and bindViews applies it later.
        topOffset = offset
        applyTitleMargin()
    }

    override fun isPreloadEnabled(): Boolean {
        // Each call appends "_back" to the trail and sends the click event before deferring to the
        // base result.
        pageTag += "_back"
        val eventParams = HashMap<String, String>()
        eventParams.clear()
        eventParams["from"] = resolveSourceName()
        eventParams["click"] = pageTag
        ChallengeLauncher.trackEventWithMap("activity_info_gender_age_click", eventParams)
        return super.isPreloadEnabled()
    }

    /**
     * Reads the same field that setSnapListener and setListener write.
     */
    fun getListener(): StepDoneCallback? {
        return snapListener
    }

    fun setListener(listener: StepDoneCallback?) {
        snapListener = listener
    }

    private fun bindViews(view: View) {
        tvTitle = view.findViewById<TextView>(R.id.tv_compile_desc_title)!!
        layoutGenderContainer = view.findViewById<View>(R.id.layout_gender_container)!!
        lottieMale = view.findViewById<LottieAnimationView>(R.id.iv_lottie_male)!!
        lottieFemale = view.findViewById<LottieAnimationView>(R.id.iv_lottie_female)!!
        ivMale = view.findViewById<ImageView>(R.id.iv_male)!!
        tvGenderMale = view.findViewById<TextView>(R.id.tv_profile_gender_male)!!
        ivFemale = view.findViewById<ImageView>(R.id.iv_female)!!
        tvGenderFemale = view.findViewById<TextView>(R.id.tv_profile_gender_female)!!
        layoutAgeContainer = view.findViewById<View>(R.id.layout_age_container)!!
        tvContinue = view.findViewById<TextView>(R.id.tv_continue)!!
        scrollPicker = view.findViewById<StringScrollPicker>(R.id.spv_age_picker)!!
        genderAnimation = ViewAnimations.pulseScale(layoutGenderContainer, 1200L)
        ageAnimation = ViewAnimations.pulseScale(layoutAgeContainer, 1200L)
        btnAnimation = ViewAnimations.pulseScale(tvContinue, 1200L)
        // Picker position equals the age, so position 0 means age 0, which updateContinueState
        // treats as not yet chosen.
        val ages = (0..99).map { it.toString() }.toMutableList()
        scrollPicker.setDisallowInterceptTouch(true)
        scrollPicker.setData(ages)
        // When the profile already has both values at bind time, the picker is locked, and
        // bindListeners adds no gender click handlers either, so the fields are shown but cannot
        // be edited.
        if (!UserManager.isGenderOrAgeMissing(baseInfo)) {
            scrollPicker.setDisallowTouch(true)
        }

        if (from == 0) {
            val tvTitle: TextView = view.findViewById<TextView>(R.id.tv_compile_desc_title)!!
            val tvDesc: TextView = view.findViewById<TextView>(R.id.tv_compile_desc_about)!!
            // Only snap launches (from 0) change the title and description; the other sources keep
            // their layout's own text.
            if (vip) {
                tvTitle.text = getString(R.string.snap_chat_discover_free_vip_upload_last_step_1)
                tvDesc.text = getString(R.string.snap_chat_discover_free_vip_gender_age_1)
            } else {
                tvTitle.text = getString(R.string.snap_chat_discover_none_vip_complete_last_step)
                tvDesc.text = getString(R.string.snap_chat_discover_none_vip_complete_last_step_complete)
            }
        }

        applyTitleMargin()
    }

    private fun bindListeners() {
        scrollPicker.setOnSelectedListener { picker, position ->
            if (!pageTag.contains("age")) {
                pageTag += "_age"
            }
            // Age is taken straight from the position; the age pulse is stopped only once a
            // non-zero age is picked.
            baseInfo?.age = position
            if (position != 0 && ageAnimation.isRunning) {
                ageAnimation.end()
            }
            updateContinueState()
        }
        if (UserManager.isGenderOrAgeMissing(baseInfo)) {
            (ivMale.parent as View).setOnClickListener {
                // "_female" also contains "male", so match the full tag
                if (!pageTag.contains("_male")) {
                    pageTag += "_male"
                }
                // baseInfo is dereferenced with !! right after a safe-call assignment, so these
                // handlers assume the clone in onCreate was non-null.
                baseInfo?.gender = 1
                updateGenderSelection(baseInfo!!.gender)
                updateContinueState()
            }
            (ivFemale.parent as View).setOnClickListener {
                if (!pageTag.contains("female")) {
                    pageTag += "_female"
                }
                baseInfo?.gender = 2
                updateGenderSelection(baseInfo!!.gender)
                updateContinueState()
            }
        }
        tvContinue.setOnClickListener {
            // Unlike "_age" and the gender tags, "_continue" is appended on every tap, so repeated
            // taps lengthen the trail.
            pageTag += "_continue"
            val eventParams = HashMap<String, String>()
            eventParams.clear()
            eventParams["from"] = resolveSourceName()
            eventParams["click"] = pageTag
            // Two events go out per tap: one with the full trail and one with the fixed value
            // "continue", reusing the same map after clearing it.
            ChallengeLauncher.trackEventWithMap("activity_info_gender_age_click", eventParams)
            eventParams.clear()
            eventParams["from"] = resolveSourceName()
            eventParams["click"] = "continue"
            ChallengeLauncher.trackEventWithMap("activity_info_gender_age_click", eventParams)
            // Unchanged gender and age skip the network call and complete the step directly.
            if (isInfoChanged()) {
                submitProfile()
            } else {
                // without change profile
                snapListener?.onDone()
            }
        }
        // Removing first means a second call to bindListeners does not leave the old listener
        // registered.
        UserManager.getInstance().removeUserChangeListener(userChangeListener)
        userChangeListener = object : UserManager.UserChangeAdapter() {
            override fun onUserUpdated(userInfo: UserBaseInfo?) {
                super.onUserUpdated(userInfo)
                // Only the image and name are copied from updates, so the gender and age picked
                // here but not yet saved are kept.
                baseInfo?.firstImage = userInfo?.firstImage
                baseInfo?.userName = userInfo?.userName
            }
        }
        // The gender pulse drives the Lottie icons: its start plays the male icon, and its end
        // cancels both icons and rewinds them to frame 0.
        genderAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (lottieMale.isAnimating) {
                    lottieMale.cancelAnimation()
                    lottieMale.progress = 0f
                }
                if (lottieFemale.isAnimating) {
                    lottieFemale.cancelAnimation()
                    lottieFemale.progress = 0f
                }
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                lottieMale.playAnimation()
            }

        })
        // Male and female icons take turns: each one's end starts the other only while the gender
        // pulse is still running, so the alternation stops when that pulse ends.
        lottieMale.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (genderAnimation.isRunning) {
                    lottieFemale.playAnimation()
                }
            }
        })
        lottieFemale.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (genderAnimation.isRunning) {
                    lottieMale.playAnimation()
                }
            }
        })
        UserManager.getInstance().addUserChangeListener(userChangeListener)
    }

    private fun applyUserInfo() {
        // With a profile, the stored gender and age are shown and the button state and hint
        // animation are worked out; without one, the picker only moves to 0.
        baseInfo?.also { info ->
            updateGenderSelection(info.gender)
            scrollPicker.setSelectedPosition(info.age)
            updateContinueState()
        } ?: scrollPicker.setSelectedPosition(0)
    }

    private fun applyTitleMargin() {
        // Returns when the view is not bound yet or no offset was given.
        if (!this::tvTitle.isInitialized || topOffset == 0) return
        val lp = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
        // The view's tag keeps the original top margin from the first call, so repeated calls add
        // to that base instead of piling up.
        if (tvTitle.tag == null) {
            tvTitle.tag = lp.topMargin
        }
        // Example: an original margin of 40px, an offset of 100 and 28dp at density 2 (56px) give
        // a top margin of 196px.
        lp.topMargin = (tvTitle.tag as Int) + topOffset + DisplayUtils.dpToPx(requireActivity(), 28f)
        tvTitle.layoutParams = lp
    }

    private fun isInfoChanged(): Boolean {
        // With no current user or no working copy this reports no change, so continue just calls
        // the step callback.
        val userInfo = UserManager.getInstance().currentUser ?: return false
        val info = baseInfo ?: return false
        return userInfo.gender != info.gender || userInfo.age != info.age
    }

    private fun submitProfile() {
        // When the check returns true, nothing is submitted and the button stays enabled.
        if (ChatUtils.checkNetworkAndToast(requireActivity())) return
        stopBtnAnimation()
        // The disabled button and the dialog, which cannot be cancelled, stop a second submit
        // while the request is pending.
        tvContinue.isEnabled = false
        val dialog = DialogHelper.createCustomDialog(requireActivity())
        dialog.setCancelable(false)
        dialog.show()

        UserInfoRepository.updateUserInfo(baseInfo, object : UserInfoRepository.UserInfoCallback {
            override fun onSuccess(baseInfo: UserBaseInfo?, profileInfo: UserProfileInfo?) {
                DialogHelper.dismissDialog(dialog)
                tvContinue.isEnabled = true
                // Dialog and button are restored before this guard, so they recover even when the
                // result arrives after the fragment has left.
                if (isImmersiveMode || !isAdded) return
                snapListener?.onDone()
                showMessage(getString(R.string.snap_complete_thanks))
            }

            override fun onFailure(code: Int, msg: String?) {
                DialogHelper.dismissDialog(dialog)
                tvContinue.isEnabled = true
                if (isImmersiveMode || !isAdded) return
                // Code 301 shows the invalid-token message and refreshes the login; any other
                // failure shows the generic failure text.
                if (code == 301) {
                    showLongToast(R.string.text_token_invalid)
                    startLogin()
                } else {
                    showMessage(getString(R.string.sc_toast_feedback_submit_failed))
                }
            }
        })
    }

    private fun updateContinueState() {
        // Button is enabled only when UserManager reports nothing missing, and its pulse stops
        // while something is missing.
        val missing = UserManager.isGenderOrAgeMissing(baseInfo)
        tvContinue.isEnabled = missing.not()
        if (missing) {
            stopBtnAnimation()
        }
        // Only one hint runs at a time, in this priority: gender when it is neither 1 nor 2, then
        // age when it is 0, then the continue button.
        if ((baseInfo?.gender == 1 || baseInfo?.gender == 2).not()) {
            if (genderAnimation.isRunning.not()) {
                genderAnimation.start()
            }
        } else if (baseInfo?.age == 0) {
            if (ageAnimation.isRunning.not()) {
                ageAnimation.start()
            }
        } else if (missing.not()) {
            if (btnAnimation.isRunning.not()) {
                btnAnimation.start()
            }
        }
    }

    private fun stopBtnAnimation() {
        if (btnAnimation.isRunning) {
            btnAnimation.end()
        }
    }

    private fun updateGenderSelection(gender: Int) {
        val male = gender == 1
        val female = gender == 2
        ivMale.isSelected = male
        tvGenderMale.isSelected = male
        ivFemale.isSelected = female
        tvGenderFemale.isSelected = female
        // A valid selection ends the gender pulse, which through its end listener also stops and
        // rewinds both Lottie icons.
        if (genderAnimation.isRunning) {
            genderAnimation.end()
        }
    }

    private fun startLogin() {
        // Token refresh runs only for a logged-in user and uses the app type from PackageInfo.
        if (UserManager.getInstance().currentUser != null) {
            val loginFacade = LoginFacade(requireActivity(), LoginCallback())
            loginFacade.refreshLoginToken(UserManager.getInstance().currentUser.toLoginModel(),
                PackageInfo.getAppType())
        }
    }

    private fun resolveSourceName(): String {
        // Same codes as the layout choice in onCreateView; any other value, including 0, reports a
        // snap launch split by the vip flag.
        return when (from) {
            1 -> "dna_test"
            2 -> "moneytree"
            3 -> "bollywood"
            4 -> "crown"
            5 -> "sticker_normal"
            else -> if (vip) "vip launch" else "normal" // from snap
        }
    }

    /**
     * Only a successful login has an effect, passing the result to UserManager; the other
     * callbacks do nothing.
     */
    private class LoginCallback : ThirdLoginListener {
        override fun onUserInfo(info: UserInfoFromThirdPart?) {

        }

        override fun onLoginSuccess(result: LoginResultModel?, b: Boolean) {
            UserManager.getInstance().onLogin(result)
        }

        override fun onError(errCode: Int, msg: String?) {

        }

        override fun cancel() {

        }
    }
}
