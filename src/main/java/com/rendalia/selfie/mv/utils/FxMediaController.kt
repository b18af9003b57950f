/*
 * Plays one looping video at a time through a single reused MediaPlayer onto a Surface. The caller
 * attaches output with setSurface, then play or playFrom resets the player and prepares it
 * asynchronously, and the prepared callback seeks and starts. pause and resume share the paused,
 * prepared, savedPosition and currentPath state, so resume can rebuild playback from the last path
 * and position.
 */
package com.rendalia.selfie.mv.utils

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.Log
import android.view.Surface
import com.cydelor.util.PlayerCompat

/**
 * 只做视频播放相关的收敛
 */
class FxMediaController {

  private val player: MediaPlayer = MediaPlayer()
  private var prepared = false
  /**
   * Read when preparation ends, so a pause that arrives during async preparation stops auto-start.
   */
  private var paused = false
  /** 记录暂停前的进度 */
  private var savedPosition = 0
  /** [playFrom] 最后播放的路径 */
  private var currentPath = ""
  private var outputSurface: Surface? = null

  fun release() {
    paused = false
    player.release()
    outputSurface?.release()
    outputSurface = null
  }

  fun isPlaying() = player.isPlaying

  @Synchronized
  fun pause() {
    paused = true
    if(player.isPlaying) {
      player.pause()
      savedPosition = player.currentPosition
    }
  }

  @Synchronized
  fun playFrom(
    path: String,
    position: Int,
    autoPlay: () -> Boolean = { true },
    hideThumb: () -> Unit,
    hideLoading: () -> Unit
  ) {
    val player = player
    Log.d("FxMediaController", "path: $path")
    // Reset is needed before setDataSource, because the player may still hold an earlier source.
    player.reset()
    paused = false
    prepared = false
    currentPath = path
    savedPosition = position
    player.setDataSource(path)
    player.prepareAsync()
    player.isLooping = true
    // 监听底层回调的第一帧
    player.setOnInfoListener { _, what, _ ->
      if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
        hideThumb()
        hideLoading()
      }
      // Returning true marks the info event as handled.
      true
    }
    player.setOnErrorListener { _, what, extra ->
      Log.e("FxMediaController", "what: $what, extra: $extra")
      // Returning true here means OnCompletion is not called after an error.
      true
    }
    player.setOnPreparedListener {
      prepared = true
      // Seeks only to a position inside the clip, so play's position 0 skips the seek.
      if(position > 0 && position <= player.duration){
        player.seekTo(position)
      }
      if(!paused) {
        if (autoPlay()) player.start()
      }
    }
  }

  fun play(
    path: String,
    autoPlay: () -> Boolean = { true },
    hideThumb: () -> Unit,
    hideLoading: () -> Unit
  ) {
    try {
      playFrom(path, 0, autoPlay, hideThumb, hideLoading)
    } catch (ex: IllegalStateException) {
      ex.printStackTrace()
    }
  }

  /** 继续播放 */
  fun resume() {
    paused = false
    // Does nothing until the first preparation has finished.
    if(!player.isPlaying && prepared) {
      if( PlayerCompat.needRestartOnResume()){
        val hideLoading = fun (){}
        val hideThumb = fun(){}
        playFrom(currentPath,savedPosition,{true},hideThumb,hideLoading)
      }else {
        player.start()
      }
    }
  }

  fun setSurface(surface: SurfaceTexture) {
    val newSurface = Surface(surface)
    player.setSurface(newSurface)
    // The old surface is released only after the player has switched to the new one.
    outputSurface?.release()
    outputSurface = newSurface
  }

}
