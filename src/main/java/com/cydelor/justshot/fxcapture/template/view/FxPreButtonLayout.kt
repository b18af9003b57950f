/*
 * A FrameLayout shows one of three panels for the currently selected effect: the free-use panel,
 * the ad-button panel or the download-progress panel. Callers record each position's download
 * progress with setProgress. updateProgress or switchToPosition then chooses a panel from the
 * effect's RESTYPE and whether the old and new positions are downloading. When the position
 * changes, panels slide in the direction of travel. The position, resType and mProgressList fields
 * are shared by these methods, and taps are forwarded to a Listener.
 */
package com.cydelor.justshot.fxcapture.template.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.cydelor.justshot.databinding.AdFreeUseBinding
import com.cydelor.justshot.fxcapture.template.util.FxResManager
import sweetsnap.lite.snapchat.R

class FxPreButtonLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Bound in initView from the inflated layout; the init block runs that first, so every later
     * method can use it.
     */
    private lateinit var mBinding: AdFreeUseBinding

    private var listener: Listener? = null

    /**
     * Index of the effect being shown; switchToPosition compares it with the new index to pick the
     * slide direction.
     */
    private var position = 0

    /**
     * Stays null until showResType or switchToPosition first runs; while it is null,
     * switchToPosition shows the panel without animation.
     */
    private var resType: FxResManager.RESTYPE? = null

    /**
     * These are declared above the init block, so they are loaded before initView runs; the same
     * instances are reused for every slide.
     */
    private val rightToLeftIn: Animation =
        AnimationUtils.loadAnimation(context, R.anim.anim_fxbottomlayout_right_to_left_in)
    private val rightToLeftOut: Animation =
        AnimationUtils.loadAnimation(context, R.anim.anim_fxbottomlayout_right_to_left_out)
    private val leftToRightIn: Animation =
        AnimationUtils.loadAnimation(context, R.anim.anim_fxbottomlayout_left_to_right_in)
    private val leftToRightOut: Animation =
        AnimationUtils.loadAnimation(context, R.anim.anim_fxbottomlayout_left_to_right_out)

    /**
     * Download progress keyed by position; a missing entry reads as -100, which lies outside
     * 0..100 and so means "not downloading".
     */
    private val mProgressList = SparseArray<Int>()

    init {
        initView()
    }

    private fun initView() {
        Log.d("FxPreButtonLayout","initView")
        val rootView = inflate(context, R.layout.layout_fx_pre_button, this)
        mBinding = AdFreeUseBinding.bind(rootView)

        // Tapping the free panel or the ad-button panel gives the same onAdClick callback.
        mBinding.rlFreeLayout.setOnClickListener {
            listener?.onAdClick()
        }

        mBinding.rlADBtnLayout.setOnClickListener {
            listener?.onAdClick()
        }

        // Taps are ignored while this view is disabled.
        mBinding.adBtn.setOnClickListener { v ->
            if (listener != null && isEnabled) {
                listener!!.onProClick()
            }
        }
    }

    private fun isDownloading(position: Int): Boolean {
        // For example, 0 and 100 count as downloading, but an absent entry (-100) or 101 does not.
        val downloadProgress = mProgressList[position, -100]
        return downloadProgress in 0..100
    }

    /**
     * Starts the out animation, then after a fixed 200 ms hides the outgoing view, shows the
     * incoming one and plays its in animation, whatever the animation lengths are.
     */
    private fun slideRightToLeft(inLayout: View, outLayout: View) {
        outLayout.startAnimation(rightToLeftOut)
        postDelayed({
            outLayout.visibility = GONE
            inLayout.visibility = VISIBLE
            inLayout.startAnimation(rightToLeftIn)
        }, 200)
    }

    /**
     * Mirror of slideRightToLeft, used when moving to a lower position.
     */
    private fun slideLeftToRight(inLayout: View, outLayout: View) {
        outLayout.startAnimation(leftToRightOut)
        postDelayed({
            outLayout.visibility = GONE
            inLayout.visibility = VISIBLE
            inLayout.startAnimation(leftToRightIn)
        }, 200)
    }

    /**
     * fun getResType(): 返回当前特效对应的支持类型
     *
     * @return RESTYPE
     * RESTYPE.FREE            特效支持FreeUse按钮
     * RESTYPE.PRO      特效支持AD按钮
     */
    fun getResType() = resType ?: FxResManager.RESTYPE.FREE

    /**
     * @param progress 特效所在当前所在位置
     * @param newResType  新特效类型
     */
    fun updateProgress(progress: Int, newResType: FxResManager.RESTYPE) {
        // The value passed as progress is used as a position key here, not as a percentage.
        val oldProgress = mProgressList[progress, -100]
        //若没有下载任务直接显示
        if (oldProgress== -100){
            showResType(newResType)
            return
        }
        // Only the shown position touches the bar: 0 replaces both type panels with the progress
        // panel, 1..100 just moves the bar, and other stored values such as 101 change nothing.
        if (position==progress){
            if (oldProgress==0){
                mBinding.rlFreeLayout.visibility= GONE
                mBinding.rlADBtnLayout.visibility= GONE
                mBinding.progressLayout.visibility= VISIBLE
                mBinding.progressBar.setProgress(oldProgress)
            }
            if (oldProgress in 1..100){
                mBinding.progressBar.setProgress(oldProgress)
            }
        }else{
            // For any other position, switchToPosition runs and makes that position current.
            switchToPosition(progress,newResType)
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * @param newPosition 特效所在当前所在位置
     * @param newResType  新特效类型
     */
    fun switchToPosition(newPosition: Int, newResType: FxResManager.RESTYPE) {
        // There is no earlier panel to slide out, so the new one is shown directly.
        if (resType == null) {
            position = newPosition
            showResType(newResType)
            return
        }
        // Moving forward slides panels from right to left.
        if (newPosition > position) {
            // When the type changes, the checks run in order. If the old position was downloading,
            // progress slides out for the new type's panel. Otherwise, if the new position is
            // downloading, the old type's panel slides out for progress. Otherwise the two type
            // panels swap. For example, going from 2 (PRO, idle) to 3 (FREE, progress 40) slides
            // progress in over rlADBtnLayout.
            if (resType != newResType) {
                when (newResType) {
                    FxResManager.RESTYPE.FREE -> if (isDownloading(position)) {
                        slideRightToLeft(mBinding.rlFreeLayout, mBinding.progressLayout)
                    } else if (isDownloading(newPosition)) {
                        slideRightToLeft(mBinding.progressLayout, mBinding.rlADBtnLayout)
                    } else {
                        slideRightToLeft(mBinding.rlFreeLayout, mBinding.rlADBtnLayout)
                    }

                    FxResManager.RESTYPE.PRO -> if (isDownloading(position)) {
                        slideRightToLeft(mBinding.rlADBtnLayout, mBinding.progressLayout)
                    } else if (isDownloading(newPosition)) {
                        slideRightToLeft(mBinding.progressLayout, mBinding.rlFreeLayout)
                    } else {
                        slideRightToLeft(mBinding.rlADBtnLayout, mBinding.rlFreeLayout)
                    }

                    else -> {}
                }
            } else {
                // With the same type, a slide happens only when exactly one of the two positions
                // is downloading; when both or neither are, the visible panel stays.
                when (newResType) {
                    FxResManager.RESTYPE.FREE -> {
                        if (isDownloading(position) && !isDownloading(newPosition)) {
                            slideRightToLeft(mBinding.rlFreeLayout, mBinding.progressLayout)
                        }
                        if (isDownloading(newPosition) && !isDownloading(position)) {
                            slideRightToLeft(mBinding.progressLayout, mBinding.rlFreeLayout)
                        }
                    }

                    FxResManager.RESTYPE.PRO -> {
                        if (isDownloading(position) && !isDownloading(newPosition)) {
                            slideRightToLeft(mBinding.rlADBtnLayout, mBinding.progressLayout)
                        }
                        if (isDownloading(newPosition) && !isDownloading(position)) {
                            slideRightToLeft(mBinding.progressLayout, mBinding.rlADBtnLayout)
                        }
                    }

                    else -> {}
                }
            }
        }
        // Moving backward repeats the same choices, with left-to-right slides.
        if (newPosition < position) {
            if (resType != newResType) {
                when (newResType) {
                    FxResManager.RESTYPE.FREE -> if (isDownloading(position)) {
                        slideLeftToRight(mBinding.rlFreeLayout, mBinding.progressLayout)
                    } else if (isDownloading(newPosition)) {
                        slideLeftToRight(mBinding.progressLayout, mBinding.rlADBtnLayout)
                    } else {
                        slideLeftToRight(mBinding.rlFreeLayout, mBinding.rlADBtnLayout)
                    }

                    FxResManager.RESTYPE.PRO -> if (isDownloading(position)) {
                        slideLeftToRight(mBinding.rlADBtnLayout, mBinding.progressLayout)
                    } else if (isDownloading(newPosition)) {
                        slideLeftToRight(mBinding.progressLayout, mBinding.rlFreeLayout)
                    } else {
                        slideLeftToRight(mBinding.rlADBtnLayout, mBinding.rlFreeLayout)
                    }

                    else -> {}
                }
            } else {
                when (newResType) {
                    FxResManager.RESTYPE.FREE -> {
                        if (isDownloading(position) && !isDownloading(newPosition)) {
                            slideLeftToRight(mBinding.rlFreeLayout, mBinding.progressLayout)
                        }
                        if (isDownloading(newPosition) && !isDownloading(position)) {
                            slideLeftToRight(mBinding.progressLayout, mBinding.rlFreeLayout)
                        }
                    }

                    FxResManager.RESTYPE.PRO -> {
                        if (isDownloading(position) && !isDownloading(newPosition)) {
                            slideLeftToRight(mBinding.rlADBtnLayout, mBinding.progressLayout)
                        }
                        if (isDownloading(newPosition) && !isDownloading(position)) {
                            slideLeftToRight(mBinding.progressLayout, mBinding.rlADBtnLayout)
                        }
                    }

                    else -> {}
                }
            }
        }

        // Updated only after the slides are scheduled, so the isDownloading(position) checks above
        // read the old position.
        position = newPosition
        resType = newResType
    }

    /**
     * Shows the type panel at once, without animation, and hides progress whatever the download
     * state is; setting resType here makes later switches animate.
     */
    fun showResType(newResType: FxResManager.RESTYPE) {
        //隐藏掉Progress
        mBinding.progressLayout.visibility = GONE
        resType = newResType
        when (resType) {
            FxResManager.RESTYPE.FREE -> {
                mBinding.rlFreeLayout.visibility = VISIBLE
                mBinding.rlADBtnLayout.visibility = GONE
            }

            FxResManager.RESTYPE.PRO -> {
                mBinding.rlADBtnLayout.visibility = VISIBLE
                mBinding.rlFreeLayout.visibility = GONE
            }

            else -> {}
        }
    }

    /**
     * Only stores the value; nothing on screen changes until updateProgress or switchToPosition
     * reads it.
     */
    fun setProgress(position: Int, progress: Int) {
        mProgressList.put(position, progress)
    }

    companion object

    /**
     * Receives taps: onAdClick comes from both type panels, and onProClick comes from adBtn only
     * while the view is enabled.
     */
    interface Listener {
        fun onAdClick()
        fun onProClick()
    }

}
