/*
 * Full-screen dialog fragment that cannot be cancelled and shows a timed loading percentage while
 * a caller's work runs. Once the view exists, a ValueAnimator moves the progress bar and percent
 * label from 0 to 99 over three seconds. At the same time, a MainScope coroutine waits 15 seconds,
 * then shows a network-error toast and dismisses the dialog. completeAndDismiss cancels both,
 * holds the display at 100, then calls LoadingCallback.onComplete and dismisses. A dismissal by
 * any path ends in onDismiss, which calls LoadingCallback.dismiss.
 */
package com.cydelor.justshot.templateedit.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.cydelor.AppConfig
import com.cydelor.advanceditor.editbase.util.ToastUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import sweetsnap.lite.snapchat.R

class AlbumLoadingDialog : DialogFragment() {
    private var progressBar: CircleProgressBar? = null
    private var percentText: TextView? = null
    private var animator: ValueAnimator? = null

    /**
     * Cancelled by onDestroyView and completeAndDismiss, which stops the pending timeout coroutine
     * before it reaches the toast.
     */
    private var scope: CoroutineScope = MainScope()
    /**
     * Set by the caller before show; onComplete runs only on the completion path, while dismiss
     * runs on every dismissal.
     */
    var callback: LoadingCallback? = null

    private fun onCloseClicked(view: View) {
        dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adjustWindowSize()
    }

    private fun adjustWindowSize() {
        // This runs after the dialog exists, so the window can be sized to the full screen
        // dimensions held by AppConfig.
        dialog?.window?.let { window ->
            window.attributes.apply {
                width = AppConfig.getInstance().screenWidth
                height = AppConfig.getInstance().screenHeight

                // Assigning the attributes back is the step that applies the changed width and
                // height to the window.
                window.attributes = this
            }
        }
        // Back presses and taps outside cannot close the dialog, so only the close button, the
        // timeout or completion end it.
        dialog?.setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.normalDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.album_loading, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scope.cancel()
        animator?.cancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.iv_close)!!.setOnClickListener(this::onCloseClicked)
        progressBar = view.findViewById(R.id.pb)
        percentText = view.findViewById(R.id.tv_percent)

        //超时设置
        scope.launch(Dispatchers.IO) {
            // delay(20000) always outlasts the 15000 ms limit, so this block just waits 15 seconds
            // and returns null, after which the error path runs unless the scope was cancelled
            // during the wait.
            withTimeoutOrNull(15000) {
                delay(20000)
            }
            withContext(Dispatchers.Main) {
                ToastUtil.showToast(requireContext(), R.string.common_network_error)
                dismissAllowingStateLoss()
            }
        }

        startLoadingAnimation()
    }

    private fun startLoadingAnimation() {
        // Progress stops at 99, so 100% appears only once completeAndDismiss is called.
        animator = ValueAnimator.ofInt(0, 99).also { anim ->
            anim.duration = 3000
            anim.addUpdateListener(this::onLoadingProgressUpdate)
            anim.start()
        }
    }

    private fun onLoadingProgressUpdate(animation: ValueAnimator) {
        (animation.animatedValue as Int).also {
            progressBar?.setProgress(it)
            percentText?.text = "$it%"
        }
    }

    /**
     * commitNowAllowingStateLoss adds the fragment synchronously, even after state has been saved,
     * so the dialog exists when show returns.
     */
    fun show(manager: FragmentManager) {
        manager.beginTransaction()
            .add(this, "AlbumLoadingDialog")
            .commitNowAllowingStateLoss()
    }

    fun completeAndDismiss() {
        scope.cancel()
        animator?.cancel()

        // An animator from 100 to 100 holds full progress on screen for 150 ms before
        // onAnimationEnd fires.
        animator = ValueAnimator.ofInt(100, 100).also { anim ->
            anim.duration = 150
            anim.addUpdateListener(this::onFinishProgressUpdate)
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // onComplete is called before the dismissal that later leads to
                    // LoadingCallback.dismiss.
                    callback?.onComplete()
                    dismissAllowingStateLoss()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            anim.start()
        }
    }

    private fun onFinishProgressUpdate(animation: ValueAnimator) {
        (animation.animatedValue as Int).also {
            progressBar?.setProgress(it)
            percentText?.text = "$it%"
        }
    }

    companion object {
        /**
         * Implemented by the caller and assigned to callback.
         */
        interface LoadingCallback {
            fun onComplete()
            fun dismiss()
        }
    }
}
