/*
 * Full-screen overlay that shows progress while a cloud task runs, then hands back the result file
 * path or shows a failure screen. The host sets provider and processSucceed and then calls
 * startProcess. That shows the scan animation, runs a progress bar from 0 to 99 and, unless type
 * is 8, fetches the task result on an IO coroutine. A result whose file exists goes to
 * finishProcess, which holds at 100% before calling processSucceed; anything else goes to
 * showFailure. Cancel paths all end in provider.onCancelRequested, and detaching from the window
 * cancels the coroutine scope.
 */
package com.cydelor.justshot.templateedit.process

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.RenderMode
import com.cydelor.AppConfig
import com.cydelor.common.utils.LogUtil
import com.cydelor.core.AppContextProvider
import com.cydelor.justshot.subscribe.SubscribeActivity
import com.cydelor.justshot.templateedit.ad.MRECAdPatch
import com.cydelor.onevent.OneEventTracker
import com.cydelor.util.DeviceUtils
import com.cydelor.util.ViewAnimUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sweetsnap.lite.snapchat.R

class CloudProcessing(
    context: Context,
    private val type: Int,
    templateId: String
) : FrameLayout(context) {
    /**
     * MainScope is not tied to any lifecycle, so only releaseResources, run on detach, cancels it.
     */
    private val scope: CoroutineScope = MainScope()
    private var cropJob: Job? = null
    private var processingJob: Job? = null
    /**
     * Read once at construction, where it picks the layout; a later change in VIP status does not
     * affect this view.
     */
    private val isVip = AppConfig.getInstance().isVip()

    // UI元素
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView
    private lateinit var scanLottieView: LottieAnimationView
    private lateinit var closeView: View
    private var failureView: View? = null
    private var processingView: View? = null
    private var adPatch: MRECAdPatch? = null

    private var progressAnimator: ValueAnimator? = null

    /**
     * Receives the result file path only after finishProcess's hold-at-100% animation ends.
     */
    var processSucceed: ((String) -> Unit)? = null
    /**
     * Set when the user taps close; nothing in this class resets it, so the host can read it after
     * the cancel callback.
     */
    var closeIsClick = false
    var provider: ProcessProvider? = null

    init {
        val layoutRes = if (isVip) R.layout.td_crop_done_vip else R.layout.td_crop_done
        LayoutInflater.from(context).inflate(layoutRes, this, true)
        setupUI()
    }

    private fun setupUI() {
        // Only this exact model and brand pair gets a forced white root background.
        findViewById<ConstraintLayout>(R.id.cl_root)!!.run {
            if (TextUtils.equals(DeviceUtils.getModel(), "A1601") &&
                TextUtils.equals(DeviceUtils.getBrand(), "OPPO")
            ) {
                setBackgroundColor(ContextCompat.getColor(AppContextProvider.getContext(), R.color.white))
            }
        }
        closeView = findViewById(R.id.iv_close)!!
        closeView.setOnClickListener {
            closeIsClick = true
            provider?.onCancelRequested()
        }

        // 初始化动画
        scanLottieView = findViewById(R.id.scan_lottie_view)!!
        // On API 24 and 25 the Lottie animation renders in software mode; other levels keep the
        // default render mode.
        if (Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25) {
            scanLottieView.setRenderMode(RenderMode.SOFTWARE)
        }
        scanLottieView.repeatCount = LottieDrawable.INFINITE
        processingView = findViewById(R.id.processing_layout)
        // 顶部留有额外空间时，下移动画和关闭按钮
        if (AppConfig.getInstance().getStatusBarHeight() > 1) {
            (scanLottieView.layoutParams as ConstraintLayout.LayoutParams).topMargin =
                scanLottieView.resources.getDimensionPixelOffset(R.dimen.dp_46)
            (closeView.layoutParams as ConstraintLayout.LayoutParams).topMargin =
                AppConfig.getInstance().getStatusBarHeight() + closeView.resources.getDimensionPixelOffset(R.dimen.dp_12)
        }

        progressBar = processingView!!.findViewById(R.id.progress_bar)!!
        progressText = processingView!!.findViewById(R.id.tv_processing_progress)!!

        failureView = findViewById(R.id.cl_crop_process_failure)
        // The failure screen's OK button cancels through the provider like close does, but it does
        // not set closeIsClick.
        failureView!!.findViewById<View>(R.id.tv_ok)!!.run {
            setOnClickListener {
                provider?.onCancelRequested()
            }
        }

        ViewAnimUtils.setPressEffect(failureView!!.findViewById(R.id.tv_ok), 0.4f, 0.85f)

        adPatch = findViewById(R.id.fl_crop_ad)
        adPatch?.run {
            setUp(object : MRECAdPatch.DefaultListener() {
                override fun onClick() {
                    // The subscribe screen opens only when a provider is set, and it opens before
                    // the provider is told of the click.
                    provider?.run {
                        SubscribeActivity.start(this@CloudProcessing.context, 0)
                        onAdClicked()
                    }
                }

                override fun onAdShown() {
                    OneEventTracker.onEvent(this@CloudProcessing.context, "ad_banner_show")
                }

                override fun onAdLoaded() {
                }
            })
        }
    }

    fun setProcessTv(desc: String) {
        findViewById<TextView>(R.id.crop_loading_tv)?.run {
            text = desc
        }
    }

    /**
     * Besides hiding and resetting the ad, this asks the provider to cancel, so each job-cancel
     * path in cancelProcessing also notifies the provider.
     */
    fun dismissAd() {
        adPatch?.visibility = GONE
        adPatch?.reset()
        provider?.onCancelRequested()
    }

    fun isProgressAnimating() = progressAnimator?.isRunning ?: false

    /**
     * Returns true when a cancel was handled: it stops cropJob if active, else processingJob if
     * active, else forwards the cancel when the failure screen is visible. False means none of
     * these applied.
     */
    fun cancelProcessing(): Boolean {
        if (cropJob?.isActive == true) {
            cropJob?.cancel(null)
            cropJob = null
            progressAnimator?.cancel()
            dismissAd()
            return true
        }

        if (processingJob?.isActive == true) {
            processingJob?.cancel(null)
            processingJob = null
            progressAnimator?.cancel()
            dismissAd()
            return true
        }

        if (failureView?.visibility == VISIBLE) {
            provider?.onCancelRequested()
            return true
        }

        return false
    }

    fun releaseResources() {
        scope.cancel()
        adPatch?.reset()
    }

    fun showFailure(extra: HashMap<String, String>) {
        // Stopping the animator freezes the bar at its current value; close stays clickable so the
        // user can leave.
        progressAnimator?.cancel()

        failureView?.visibility = View.VISIBLE
        processingView?.visibility = INVISIBLE
        adPatch?.visibility = INVISIBLE
        scanLottieView.visibility = INVISIBLE

        closeView.isClickable = true
    }

    fun startProcess(): Boolean {
        LogUtil.debug("CloudProcessing", "Process...")
        // Reloads the ad only when a GONE overlay is being shown again with a host activity; on
        // attach the ad is loaded in onAttachedToWindow instead.
        if (adPatch != null && visibility == View.GONE &&
            provider?.getHost() != null
        ) {
            LogUtil.debug("CloudProcessing", "reload and show ad...")
            adPatch?.loadAd()
        }
        visibility = VISIBLE
        failureView?.visibility = GONE
        processingView?.visibility = VISIBLE
        adPatch?.visibility = VISIBLE
        closeView.isClickable = true
        closeView.visibility = VISIBLE
        scanLottieView.visibility = VISIBLE
        scanLottieView.playAnimation()
        // Does nothing while the previous animator is still started, so repeated calls don't
        // restart the bar from 0.
        startProgressAnimation()

        // Earlier jobs are cancelled first so that two result fetches cannot both reach
        // finishProcess or showFailure.
        cropJob?.cancel()
        cropJob = null
        processingJob?.cancel()
        processingJob = null

        // For type 8 the result is requested on the calling thread and its return value is
        // ignored. Nothing here then calls finishProcess or showFailure, so completion must come
        // from outside.
        if (type == 8) {
            provider?.getTaskResult()
            return true
        }

        // getTaskResult may block, so it runs on Dispatchers.IO, and all view changes switch back
        // to Main.
        processingJob = scope.launch(Dispatchers.IO) {
            val result = provider?.getTaskResult()
            val processingPath = result?.path
            // A result counts only if its path is non-empty and the file exists. A null result or
            // a missing file shows failure with the result's error, or "unknown" when there is
            // none.
            val rawHasResult = processingPath?.isNotEmpty() == true && File(processingPath).exists()
            LogUtil.debug("CloudProcessing", "Cloud task active=${isActive}")
            withContext(Dispatchers.Main) {
                if (rawHasResult) {
                    finishProcess(processingPath!!)
                } else {
                    showFailure(hashMapOf("type" to (result?.error ?: "unknown")))
                }
            }
        }
        return true
    }

    fun finishProcess(path: String) {
        // Disabling close keeps the user from cancelling during the final hold.
        closeView.isClickable = false
        progressAnimator?.cancel()
        // ofInt(100, 100) keeps the bar at 100% for 500 ms. Success fires from onAnimationEnd,
        // which Android also calls after cancel(), so cancelling this animator still delivers the
        // path.
        ValueAnimator.ofInt(100, 100).apply {
            duration = 500
            addUpdateListener {
                val value = it.animatedValue as Int
                progressBar.progress = value
                progressText.text = "${value}%"
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    processSucceed?.invoke(path)
                }

                override fun onAnimationCancel(animation: Animator) {
                }
            })
            start()
            // Stored so isProgressAnimating and later cancel calls act on this animator.
            progressAnimator = this
        }
    }

    private fun startProgressAnimation() {
        if (progressAnimator?.isStarted == true || progressAnimator?.isRunning == true) {
            return
        }
        // Runs 0 to 99 over 5000 ms, about 20 steps a second; it never reaches 100, which is left
        // to finishProcess.
        ValueAnimator.ofInt(0, 99).apply {
            duration = 5000
            addUpdateListener {
                val value = it.animatedValue as Int
                progressBar.progress = value
                progressText.text = "$value%"
            }
            start()
            progressAnimator = this
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtil.debug("CloudProcessing", "Attach to window...")
        // 调整关闭按钮位置
        val retryMarginTop = provider?.getRetryMarginTop() ?: 0
        if (retryMarginTop > 0) {
            closeView.layoutParams = (closeView.layoutParams as MarginLayoutParams).apply {
                topMargin =
                    retryMarginTop + context.resources.getDimensionPixelOffset(R.dimen.dp_21)
            }
        }
        // 加载广告
        adPatch?.loadAd()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtil.debug("CloudProcessing", "Detach from window...")
        // After this the scope is cancelled, so a later startProcess launch never runs its body,
        // except in the type 8 path.
        releaseResources()
    }

    /**
     * Host callbacks. getTaskResult is called on an IO thread, except for type 8, where it runs on
     * the thread that called startProcess.
     */
    interface ProcessProvider {
        fun getTaskResult(): CloudResult?
        fun onCancelRequested()
        fun onAdClicked()
        fun getRetryMarginTop(): Int
        fun getHost(): Activity?
    }
}
