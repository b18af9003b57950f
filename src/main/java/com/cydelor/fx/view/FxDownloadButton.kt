/*
 * Switches a record button between its idle look and a download look, driven by integer progress
 * values, and passes each value to the embedded progress ring and loading label. The ad tag's last
 * requested visibility is kept in adTagVisible, so that leaving the download look (-1 or 100) can
 * restore it after the 0 state hid it. Any value other than -1, 0 and 100 changes no visibility
 * and only updates the ring and label.
 */
package com.cydelor.fx.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.cydelor.fx.R
import com.cydelor.fx.databinding.FxRecordButtonBinding

/**
 * Record button that shows the template download progress
 * 显示模板下载进度的录制按钮
 */
class FxDownloadButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated and attached to this layout during construction, so every child view exists before
     * any method is called.
     */
    private val binding = FxRecordButtonBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Last value given to showAdTag; it is read again when progress -1 or 100 ends the download
     * look.
     */
    private var adTagVisible: Boolean = false

    fun showAdTag(show: Boolean) {
        Log.d("FxRecordBtn", "show ad tag: $show")
        binding.fxRecordAdView.isVisible = show
        adTagVisible = show
    }

    @SuppressLint("SetTextI18n")
    fun updateProgress(progress: Int) {
        Log.d("FxRecordBtn", "update progress: $progress")
        // 更新下载状态
        when (progress) {
            -1 -> {
                binding.fxDownloadGroup.isGone = true
                binding.fxRecordLottie.isVisible = true
                // isInvisible keeps the ad view's space in the layout, while the download group
                // uses isGone and so gives up its space.
                binding.fxRecordAdView.isInvisible = !adTagVisible
            }
            // 0 starts the download look: the lottie and ad view are hidden but keep their space,
            // and the progress group appears.
            0 -> {
                binding.fxRecordLottie.isInvisible = true
                binding.fxRecordAdView.isInvisible = true
                binding.fxDownloadGroup.isVisible = true
            }
            100 -> {
                binding.fxDownloadGroup.isGone = true
                binding.fxRecordLottie.isVisible = true
                binding.fxRecordAdView.isInvisible = !adTagVisible
            }
        }
        // 更新进度值
        if (visibility == View.VISIBLE) {
            binding.fxDownloadProgress.setProgress(progress.toFloat())
            binding.fxLoadingTxt.text = "${resources.getString(R.string.common_loading)}... ${progress}%"
        }
    }
}
