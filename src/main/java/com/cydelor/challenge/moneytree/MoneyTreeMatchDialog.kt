/*
 * Shows a full-screen matching dialog that runs an endless timer while a match is found, then
 * fills in the avatars of the user, a mate and two competitors as their info arrives. show()
 * resets the elapsed count and starts a repeating ValueAnimator whose update and repeat listeners
 * write the timer text and pulse the VS icon. updateMoneyTreeInfo() loads the avatars, two of them
 * after short delays. The close button and back key detach the animator's listeners and report
 * through MatchListener.onDismiss(), handleExitBySilence() only detaches them, and onStop()
 * cancels the animator. The views are bound in onCreate(), which Dialog runs on the first show(),
 * so updateMoneyTreeInfo() must come after show().
 */
package com.cydelor.challenge.moneytree

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.cydelor.challenge.R
import com.cydelor.challenge.widget.CircleImageView
import com.cydelor.challenge.widget.dialog.FullscreenDialog
import com.cydelor.common.utils.LogUtils
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.common.utils.bitmap.BitmapServerUtil
import com.cydelor.common.utils.glide.GlideBitmapLoader

/**
 * matchListener is notified when the user leaves by the close button or the back key; neither
 * onStop nor handleExitBySilence calls it.
 */
class MoneyTreeMatchDialog(context: Context, private val matchListener: MatchListener) : FullscreenDialog(context) {
    private var moneyTreeInfo: MoneyTreeInfo? = null
    private lateinit var tvMatchingTime: TextView
    private lateinit var ivClose: ImageView
    private lateinit var ivUserAvatar: CircleImageView
    private lateinit var ivMateAvatar: CircleImageView
    private lateinit var ivCompetitorAvatar1: CircleImageView
    private lateinit var ivCompetitorAvatar2: CircleImageView
    private lateinit var ivVsIcon: ImageView
    /**
     * A new animator is built by each startCountdown() call and does not exist before the first
     * show(), so every use is guarded by isInitialized.
     */
    private lateinit var animator: ValueAnimator
    /**
     * Counts completed one-second animator cycles since show() and fills the middle two-digit slot
     * of the timer text.
     */
    private var second = 0

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        event?.let {
            if (it.keyCode == KeyEvent.KEYCODE_BACK) {
                if (it.action == KeyEvent.ACTION_DOWN) {
                    // Acts only on the first down event of a held back key, so onDismiss fires
                    // once per press rather than once for each auto-repeat.
                    if (event.repeatCount == 0) {
                        if (::animator.isInitialized) {
                            animator.removeAllUpdateListeners()
                            animator.removeAllListeners()
                        }
                        matchListener.onDismiss()
                    }
                }
            }
        }
        // The event is still passed to the superclass; the block above only adds cleanup and the
        // callback.
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_money_tree_matching)
        setCanceledOnTouchOutside(false)
        tvMatchingTime = findViewById<TextView>(R.id.tv_matching_time)!!
        ivClose = findViewById<ImageView>(R.id.iv_close)!!
        ivClose.setOnClickListener { dismiss() }
        ivUserAvatar = findViewById<CircleImageView>(R.id.iv_user_avatar)!!
        ivMateAvatar = findViewById<CircleImageView>(R.id.iv_mate_avatar)!!
        ivCompetitorAvatar1 = findViewById<CircleImageView>(R.id.iv_competitor_avatar1)!!
        ivCompetitorAvatar2 = findViewById<CircleImageView>(R.id.iv_competitor_avatar2)!!
        ivVsIcon = findViewById<ImageView>(R.id.iv_vs_icon)!!
        // Because setOnClickListener keeps a single listener, this one replaces the listener set
        // above, so closing also detaches the timer listeners and notifies matchListener.
        ivClose.setOnClickListener {
            dismiss()
            // Listeners are only detached here; the animator itself is cancelled in onStop once
            // dismiss() stops the dialog.
            if (::animator.isInitialized) {
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
            }
            matchListener.onDismiss()
        }
    }

    override fun show() {
        super.show()
        // Resetting before startCountdown() makes each showing start again from 00:00 instead of
        // continuing the previous count.
        second = 0
        tvMatchingTime.text = "${context.getString(R.string.snap_chat_shake_money_tree_connecting)}:00:00"
        startCountdown()
        ivMateAvatar.setImageResource(R.drawable.icon_default_user_head_image)
        ivMateAvatar.setImageResource(R.drawable.icon_who_will_be_matched)
        ivCompetitorAvatar1.setImageResource(R.drawable.icon_who_will_be_matched)
        ivCompetitorAvatar2.setImageResource(R.drawable.icon_who_will_be_matched)
    }

    /**
     * Every close path (close button, back key, a dismiss from the activity) ends here, so the
     * endless timer stops with the dialog instead of running on.
     */
    override fun onStop() {
        super.onStop()
        if (::animator.isInitialized) {
            animator.cancel()
        }
    }

    /**
     * Animates an integer from 0 to 60 over one second and repeats forever in reverse, so the
     * value climbs 0 to 60, falls back 60 to 0, and so on. Each leg ends in onAnimationRepeat.
     */
    private fun startCountdown() {
        animator = ValueAnimator.ofInt(0, 60).setDuration(1000)
            .apply {
                removeAllUpdateListeners()
                removeAllListeners()
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener {
                    val value = it.animatedValue as Int
                    val second = value.toString()
                    // Pads the animated value to two digits, so 7 becomes "07" and 42 stays "42".
                    val formatSecond = if (value < 10) {
                        "0$second"
                    } else {
                        second
                    }
                    // The local second holds the animated value as text, so the field is reached
                    // through this@MoneyTreeMatchDialog. With 3 completed cycles and a value of 7,
                    // the text ends in ":03:07".
                    if (this@MoneyTreeMatchDialog.second < 10) {
                        tvMatchingTime.text = "${context.getString(R.string.snap_chat_shake_money_tree_connecting)}:0${this@MoneyTreeMatchDialog.second}:$formatSecond"
                    } else {
                        tvMatchingTime.text = "${context.getString(R.string.snap_chat_shake_money_tree_connecting)}:${this@MoneyTreeMatchDialog.second}:$formatSecond"
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                        // The check runs before the increment, so the VS icon pulses on cycles 0,
                        // 2, 4 and so on, once every other second, and plays the scale animation
                        // twice, 400 ms apart.
                        if (this@MoneyTreeMatchDialog.second % 2 == 0) {
                            val scaleAnim = AnimationUtils.loadAnimation(context, R.anim.anim_money_tree_vs_scale)
                            ivVsIcon.startAnimation(scaleAnim)
                            ThreadUtils.postDelayed(Runnable {
                                ivVsIcon.startAnimation(scaleAnim)
                            }, 400)
                        }
                        this@MoneyTreeMatchDialog.second++
                        LogUtils.logDebugObject("onAnimationRepeat", this@MoneyTreeMatchDialog.second)
                    }

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}
                })
                start()
            }
    }

    /**
     * Loads imageUrl at the 100x100 scale into view and falls back to the default head image on
     * failure. Neither callback touches the view once activity is finishing.
     */
    private fun loadAvatar(view: CircleImageView, imageUrl: String, isOther: Boolean) {
        val loader = GlideBitmapLoader.create(activity)
        loader.setUrl(imageUrl)
        loader.setScale(BitmapServerUtil.Scale.C_100_100)
        loader.setCallback(object : GlideBitmapLoader.LoadCallback {
            override fun onResourceReady(bitmap: Bitmap, url: String) {
                if (!activity.isFinishing) {
                    view.setImageBitmap(bitmap)
                }
            }

            override fun onLoadFailed() {
                if (!activity.isFinishing) {
                    view.setImageResource(R.drawable.icon_default_user_head_image)
                }
            }
        })
        loader.load()
    }

    /**
     * Loads the self and mate avatars at once, the second competitor after 500 ms and the first
     * after 1000 ms. The delayed tasks read this.moneyTreeInfo when they run, so info from a later
     * call wins. They do nothing if the dialog is no longer showing. A null user or headImg leaves
     * that view's placeholder in place.
     */
    fun updateMoneyTreeInfo(moneyTreeInfo: MoneyTreeInfo) {
        this.moneyTreeInfo = moneyTreeInfo
        this.moneyTreeInfo?.let {
            it.selfUser?.headImg?.let {
                headImg ->
                loadAvatar(ivUserAvatar, headImg, false)
            }
        }
        this.moneyTreeInfo?.let {
            it.mateUser?.headImg?.let {
                headImg ->
                LogUtils.logDebug(TAG, "添加队友照片")
                loadAvatar(ivMateAvatar, headImg, true)
            }
        }
        ThreadUtils.postDelayed(Runnable {
            if (isShowing) {
                this.moneyTreeInfo?.let {
                    it.competitorUser1?.headImg?.let {
                        headImg -> loadAvatar(ivCompetitorAvatar1, headImg, true)
                    }
                }
            }
        }, 1000)
        ThreadUtils.postDelayed(Runnable {
            if (isShowing) {
                this.moneyTreeInfo?.let {
                    it.competitorUser2?.headImg?.let {
                        headImg -> loadAvatar(ivCompetitorAvatar2, headImg, true)
                    }
                }
            }
        }, 500)
    }

    /**
     * Detaches the timer listeners without cancelling or dismissing. The text and VS icon freeze,
     * the animator keeps running until onStop, and matchListener is not notified.
     */
    fun handleExitBySilence() {
        if (::animator.isInitialized) {
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
        }
    }

    interface MatchListener {
        fun onDismiss()
    }

    companion object {
        private val TAG = "MoneyTreeMatchDialog"
    }
}
