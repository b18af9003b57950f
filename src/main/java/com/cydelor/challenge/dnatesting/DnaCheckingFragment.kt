/*
 * Runs the waiting step of a DNA fortune test. startChecking shows the avatar, starts a 3000 ms
 * minimum wait on a Handler and sends a signed fortune request for the current user. snapListener
 * is told only once the wait has elapsed and a request has succeeded, whichever happens last.
 * While waiting, the status text, scan animation and a flipper of three tips show progress, and a
 * failed request turns the text into a tappable retry. fortuneCall identifies the live request so
 * stale callbacks are dropped.
 */
package com.cydelor.challenge.dnatesting

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cydelor.challenge.R
import com.cydelor.challenge.api.ApiFactory
import com.cydelor.challenge.base.ApiCallback
import com.cydelor.challenge.base.BaseFragment
import com.cydelor.challenge.bean.FortuneResult
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.database.UserEventTable
import com.cydelor.challenge.server.response.BaseResponseModel
import com.cydelor.challenge.snap.StepDoneCallback
import com.cydelor.challenge.user.UserBaseInfo
import com.cydelor.challenge.util.FileUtils
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.LogUtils
import java.io.File
import java.util.Locale
import retrofit2.Call

class DnaCheckingFragment : BaseFragment() {
    /**
     * Called from finishIfReady once the wait has fired and a request has succeeded; a retry that
     * succeeds after the wait calls it at once.
     */
    var snapListener: StepDoneCallback? = null
    private lateinit var tvCheckingStat: TextView
    private lateinit var flipperView: ViewFlipper
    private lateinit var ivAvatar: ImageView
    private lateinit var scanAnimation: LottieAnimationView
    private var timeoutRunnable: Runnable? = null
    /**
     * Becomes true when the 3000 ms runnable fires and stays true across retries until
     * cancelTimeout resets it.
     */
    private var timeoutReached = false
    /**
     * Set only by a successful response and cleared at the start of every request, so a retry must
     * succeed again before finishIfReady proceeds.
     */
    private var finished = false
    var fortuneResult: FortuneResult? = null
    private var userInfo: UserBaseInfo? = null
    /**
     * Callbacks compare their own call against this by identity, so replacing or clearing it
     * silences older responses.
     */
    private var fortuneCall: Call<BaseResponseModel<FortuneResult>>? = null
    /**
     * Local image path; when set it is shown in preference to the user's firstImage and its MD5 is
     * sent as headsum.
     */
    var avatarPath: String? = null
    private val tipTexts = intArrayOf(
        R.string.snap_chat_see_your_future_testing_1,
        R.string.snap_chat_see_your_future_testing_2,
        R.string.snap_chat_see_your_future_testing_3
    )

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View? {
        userInfo = UserManager.getInstance().currentUser

        return inflater.inflate(R.layout.sc_layout_dna_testing_checking, group, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvCheckingStat = view.findViewById<TextView>(R.id.tv_dna_calculate_stat)!!
        ivAvatar = view.findViewById<ImageView>(R.id.iv_dna_avatar)!!
        scanAnimation = view.findViewById<LottieAnimationView>(R.id.view_scan_animation)!!
        flipperView = view.findViewById<ViewFlipper>(R.id.view_flipper_tips)!!

        // Tapping the status text resends the request; it does not restart the minimum wait.
        tvCheckingStat.setOnClickListener { requestFortune() }

        val tipArrays = ArrayList<String>(
            listOf(getString(tipTexts[0]), getString(tipTexts[1]), getString(tipTexts[2]))
        )
        for (tip in tipArrays) {
            flipperView.addView(createTipView(tip))
        }
    }

    private fun requestFortune() {
        finished = false
        // Cancelling first keeps at most one request outstanding, and the old call's callbacks
        // then fail the identity check.
        cancelFortuneRequest()
        setCheckingState(true)
        UserEventTable.saveEvent(UserManager.getInstance().currentUser!!.uid, "join_dna_test")
        UserManager.getInstance().currentUser.apply {
            // For a uid of 42 the signed path is /activities/42/fortune/calculate.
            val url = String.format(Locale.US, "/activities/%s/fortune/calculate", uid)
            val sign = UserManager.signUrl(url)

            val fields = HashMap<String, Any>()
            val filePath = avatarPath
            // headsum is sent only when avatarPath is non-empty and its MD5 can be computed;
            // otherwise only the profile fields go out.
            if (!filePath.isNullOrEmpty()) {
                val headSum = FileUtils.computeMd5(File(filePath))
                if (headSum != null)
                    fields["headsum"] = headSum
            }
            fields["username"] = userName
            fields["gender"] = gender
            fields["age"] = age
            fields["headImg"] = firstImage

            // The call is stored before enqueueing so the callbacks can compare against it.
            val call = ApiFactory.createApiService().calculateFortune(uid, fields, uid, sign)
            fortuneCall = call
            call.enqueue(object : ApiCallback<BaseResponseModel<FortuneResult>>() {

                override fun onSuccess(model: BaseResponseModel<FortuneResult>?) {
                    if (isImmersiveMode || fortuneCall !== call) {
                        return
                    }

                    // Success only records the result, which may be null, and marks the request
                    // done; the step continues once the wait has also elapsed.
                    fortuneResult = model?.data

                    finished = true

                    finishIfReady()
                }

                override fun onOtherCode(model: BaseResponseModel<FortuneResult>?) {
                    if (isImmersiveMode || fortuneCall !== call) {
                        return
                    }

                    // Non-success codes and transport failures both leave finished false and show
                    // the retry state.
                    setCheckingState(false)
                }

                override fun onFail(code: Int, message: String?) {
                    if (isImmersiveMode || fortuneCall !== call) {
                        return
                    }

                    setCheckingState(false)
                }
            })
        }
    }

    /**
     * Switches the text between a purple checking look and a cyan underlined look with a warning
     * icon, and starts or stops the animation and tips to match.
     */
    private fun setCheckingState(checking: Boolean) {
        if (checking) {
            tvCheckingStat.setTextColor(Color.parseColor("#5B20CF"))
            tvCheckingStat.paint.isAntiAlias = true
            tvCheckingStat.paint.flags = Paint.LINEAR_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            tvCheckingStat.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

            // scan animation
            if (!scanAnimation.isAnimating) {
                scanAnimation.playAnimation()
            }

            startTipFlipping()
        } else {
            tvCheckingStat.setTextColor(Color.parseColor("#8CF2FF"))
            tvCheckingStat.paint.isAntiAlias = true
            tvCheckingStat.paint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            val resId = R.drawable.sc_icon_input_warning_cyan
            val drawable: Drawable? = ContextCompat.getDrawable(requireActivity(), resId)
            tvCheckingStat.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            tvCheckingStat.compoundDrawablePadding = DisplayUtils.dpToPx(requireActivity(), 8f)

            // scan animation
            if (scanAnimation.isAnimating) {
                // Progress is reset before cancelling so the next play starts from the first
                // frame.
                scanAnimation.setProgress(0f)
                scanAnimation.cancelAnimation()
            }

            stopTipFlipping()
        }
    }

    private val handler = Handler()

    // Continues only after both the minimum wait and the fortune request have completed.
    private fun finishIfReady() {
        if (timeoutReached && finished) {
            stopTipFlipping()

            snapListener?.onDone()
        }
    }

    /**
     * Besides answering, this stops any pending request, the minimum wait and tip flipping, so
     * checking must be started again with startChecking.
     */
    override fun isPreloadEnabled(): Boolean {
        cancelFortuneRequest()
        cancelTimeout()
        stopTipFlipping()
        return super.isPreloadEnabled()
    }

    /**
     * The wait starts before the request, so the 3000 ms floor is measured from the start of
     * checking, not from the response.
     */
    fun startChecking() {
        loadAvatar()
        startTimeout()
        requestFortune()
    }

    private fun cancelFortuneRequest() {
        fortuneCall?.cancel()
        fortuneCall = null
    }

    private fun cancelTimeout() {
        // Only when a timer exists does it reset timeoutReached and clear the runnable, which lets
        // startTimeout schedule a new wait.
        timeoutRunnable?.apply {
            timeoutReached = false
            handler.removeCallbacks(this)
            timeoutRunnable = null
        }
    }

    private fun startTimeout() {
        // The runnable is kept after firing, so calling startChecking again without cancelTimeout
        // neither restarts the wait nor clears timeoutReached.
        if (timeoutRunnable == null) {
            timeoutReached = false
            timeoutRunnable = Runnable {
                timeoutReached = true
                finishIfReady()
            }
            handler.postDelayed(timeoutRunnable!!, 3000)
        }
    }

    private fun loadAvatar() {
        userInfo = UserManager.getInstance().currentUser

        // A null or empty avatarPath falls back to the profile's firstImage; Glide shows the
        // placeholder while loading and on error.
        var image = avatarPath
        if (image.isNullOrEmpty()) {
            image = userInfo?.firstImage
        }

        LogUtils.logDebug("DNA-->", "checking Avatar: firstImage = $image")

        Glide.with(this)
            .load(image)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.sc_image_default_place_hold_432)
                    .error(R.drawable.sc_image_default_place_hold_432)
            )
            .into(ivAvatar)
    }

    /**
     * Advances to the next tip at once, then lets the flipper keep cycling on its own interval.
     */
    private val tipFlipRunnable = Runnable {
        if (!isImmersiveMode) {
            flipperView.showNext()
            flipperView.startFlipping()
        }
    }

    private fun startTipFlipping() {
        flipperView.removeCallbacks(tipFlipRunnable)
        flipperView.postDelayed(tipFlipRunnable, 1000)
    }

    private fun stopTipFlipping() {
        // The guard lets this run from isPreloadEnabled before the view has been set up.
        if (::flipperView.isInitialized) {
            flipperView.removeCallbacks(tipFlipRunnable)
            if (flipperView.isFlipping) {
                flipperView.stopFlipping()
            }
        }
    }

    /**
     * Builds one bold italic white tip, clipped to a single line with a trailing ellipsis.
     */
    private fun createTipView(tip: String): TextView {
        val textView = TextView(requireActivity())
        val typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.sc_text_size_dna_testing_marquee)
        )
        textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.background_white))
        textView.typeface = typeface
        textView.maxLines = 1
        textView.ellipsize = TextUtils.TruncateAt.END

        textView.text = tip
        return textView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
