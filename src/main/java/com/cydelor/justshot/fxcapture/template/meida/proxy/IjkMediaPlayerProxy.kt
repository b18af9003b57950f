/*
 * Plays one looping video at a time on IjkMediaPlayer, requesting MediaCodec decoding. play builds
 * a new player and prepares it asynchronously, and onPrepared starts it unless pause was called
 * meanwhile. All calls share the prepared and paused flags: resume and resumeFromStart start only
 * a prepared player and otherwise just clear paused, so playback then begins when preparation
 * ends. setSurfaceTexture owns the output Surface and releases the one it replaces, and destroy
 * releases both player and surface.
 */
package com.cydelor.justshot.fxcapture.template.meida.proxy

import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

private const val TAG = "IJkPlayerProxy"

class IjkMediaPlayerProxy : MediaPlayerProxy {

    companion object {
        /**
         * Returns true to mark the info handled; hideThumb runs when video rendering starts.
         */
        private fun onPlayerInfo(hideThumb: () -> Unit, player: IMediaPlayer?, what: Int, extra: Int): Boolean {
            when (what) {
                IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    hideThumb()
                }
            }
            return true
        }

        /**
         * Returning true marks the error handled, so it is only logged here.
         */
        private fun onPlayerError(player: IMediaPlayer?, what: Int, extra: Int): Boolean {
            Log.e(TAG, "what: $what, extra: $extra")
            return true
        }

        /**
         * A startPosition outside (0, duration] starts from the beginning: with a duration of
         * 10000, 5000 seeks then starts, while 0 or 12000 starts at 0. A null player counts as
         * duration 0.
         */
        private fun onPrepared(self: IjkMediaPlayerProxy, startPosition: Long, player: IMediaPlayer) {
            self.prepared = true
            // A pause that arrived before preparation finished is kept here, leaving the player
            // unstarted until resume.
            if (!self.paused) {
                if (startPosition <= 0 || startPosition > (self.player?.duration ?: 0L)) {
                    player.start()
                } else {
                    player.seekTo(startPosition)
                    player.start()
                }
            }
        }
    }

    private var player: IMediaPlayer? = null

    private var prepared = false
    private var paused = false

    private var outputSurface: Surface? = null

    override fun resumeFromStart() {
        Log.d(TAG, "resumeFromStart")

        // A player that is already playing keeps its position and is not rewound.
        if (player?.isPlaying != true) {
            if (prepared) {
                player?.seekTo(0)
                player?.start()
            }
        }

        // Cleared even when unprepared, so onPrepared starts playback once ready.
        paused = false
    }

    override fun play(path: String, hideThumb: () -> Unit) {
        Log.d(TAG, "play: $path")
        createPlayer(path, 0, hideThumb)
    }

    override fun destroy() {
        Log.d(TAG, "destroy")
        player?.stop()
        player?.release()
        player = null
        outputSurface?.release()
        outputSurface = null
        paused = false
    }

    override fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    override fun pause() {
        Log.d(TAG, "pause")
        // paused is set regardless, so a player still preparing stays stopped when onPrepared
        // runs.
        if (player?.isPlaying == true) {
            if (!paused) {
                player?.pause()
                player?.currentPosition
            }
        }
        paused = true
    }

    override fun resume() {
        Log.d(TAG, "resume")
        if (player?.isPlaying != true) {
            if (prepared) {
                player?.start()
            }
        }

        paused = false
    }

    override fun setSurfaceTexture(surface: SurfaceTexture) {
        Log.d(TAG, "setSurfaceTexture")
        val newSurface = Surface(surface)
        player?.setSurface(newSurface)
        // The old surface is released only after the player has switched to the new one.
        outputSurface?.release()
        outputSurface = newSurface
    }

    private fun createPlayer(path: String, startPosition: Long, hideThumb: () -> Unit) {
        Log.d(TAG, "createPlayer")

        // The previous player is stopped, detached and released before it is replaced.
        player?.run {
            stop()
            setDisplay(null)
            release()
        }

        val mediaPlayer = IjkMediaPlayer()
        // Resets state from the previous player, so a pause made before play is discarded.
        paused = false
        prepared = false

        mediaPlayer.run {
            dataSource = path
            isLooping = true

            // Option value 1 turns on MediaCodec hardware decoding.
            setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1)
            setOnInfoListener { player, what, extra ->
                onPlayerInfo(hideThumb, player, what, extra)
            }
            setOnErrorListener { player, what, extra ->
                onPlayerError(player, what, extra)
            }
            setOnPreparedListener { player ->
                onPrepared(this@IjkMediaPlayerProxy, startPosition, player)
            }

            // Returns at once; preparation finishes later in onPrepared, and until then resume
            // only clears paused.
            prepareAsync()
        }
        player = mediaPlayer
    }
}
