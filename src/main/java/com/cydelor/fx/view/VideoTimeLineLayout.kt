/*
 * Shows a horizontal list of frame thumbnails with a VideoClipView layered on it and a duration
 * label, and forwards clip callbacks and playback progress to that view. setVideoInfo extracts ten
 * frames on a background coroutine. On the main thread it then hands their paths to the adapter,
 * sets the trim range, makes the layout visible and calls InitListener.onLoaded. Set duration
 * before setVideoInfo, since it spaces the frames and feeds the clip view's time mapping.
 */
package com.cydelor.fx.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.cydelor.bzmedia.BZMedia
import com.cydelor.fx.adapter.ImageListAdapter
import com.cydelor.fx.databinding.VideoTimeLineBinding
import com.cydelor.util.AppPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoTimeLineLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: VideoTimeLineBinding

    private val adapter: ImageListAdapter

    /**
     * Setting it also sets clipView.duration, keeping both on one timeline.
     */
    var duration: Int = 0
        set(value) {
            field = value
            binding.clipView.duration = value
        }

    /**
     * Blocks a second extraction while one runs; it is cleared on the main thread when loading
     * ends, so later calls reload.
     */
    private var videoLoaded = false

    private var initListener: InitListener? = null

    interface InitListener {
        fun onLoaded()
    }

    init {
        binding = VideoTimeLineBinding.inflate(LayoutInflater.from(context), this, true)
        adapter = ImageListAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = adapter
    }

    fun setClipListener(listener: VideoClipView.ClipListener) {
        binding.clipView.setClipListener(listener)
    }

    @SuppressLint("SetTextI18n")
    fun updateDurationText(duration: Float) {
        // Converts milliseconds to seconds with one decimal, so 12340 shows 12.3s.
        binding.tvDuration.text = String.format("Duration: %.1fs", duration / 1000)
    }

    fun setProgress(progress: Float) {
        this@VideoTimeLineLayout.binding.clipView.progress = progress
    }

    fun setInitListener(listener: InitListener) {
        this.initListener = listener
    }

    /**
     * 设置视频截取信息
     * startTime and endTime is milliseconds
     */
    @SuppressLint("SetTextI18n")
    fun setVideoInfo(videoPath: String, startTime: Float, endTime: Float) {
        if (videoLoaded) {
            return
        }
        videoLoaded = true
        binding.tvDuration.text = String.format("Duration: %.1fs", (endTime - startTime) / 1000.0f)
        // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, so the frame grabs
        // stay off the main thread.
        GlobalScope.launch {
            Log.d("VideoTimeLineLayout", "start get frame")
            val images = ArrayList<String>()
            // Ten evenly spaced sample times starting at 0: duration 30000 gives 0, 3000, and so
            // on up to 27000.
            val gap = duration / 10f
            var currentPosition = 0f
            for (i in 0 until 10) {
                val output = AppPrefs.getTempImagePath(context, System.currentTimeMillis())
                BZMedia.getImageFromVideoAtTime(videoPath, output, currentPosition.toLong())
                images.add(output)
                currentPosition += gap
            }
            // Views and the adapter are touched only after switching to the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                binding.clipView.setClipDuration(startTime, endTime)
                adapter.imagePaths = images
                binding.recyclerView.scheduleLayoutAnimation()
                visibility = View.VISIBLE
                videoLoaded = false
                initListener?.onLoaded()
                Log.d("VideoTimeLineLayout", "image size: ${adapter.imagePaths.size}")
            }
        }
    }
}
