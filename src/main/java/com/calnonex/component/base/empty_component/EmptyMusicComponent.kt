/*
 * Implements IMusicComponent with no effect. Playback, seeking, clipping, muting, looping and
 * every setter return without doing anything, and the query methods answer with 0 or null. The
 * class keeps no fields, so repeated or out-of-order calls behave the same as a single call.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.calnonex.component.base.component.music.IAudioPlayer
import com.calnonex.component.base.component.music.IMusicCallback
import com.calnonex.component.base.component.music.IMusicComponent
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.music.IMusicLoadCallback

class EmptyMusicComponent : IMusicComponent{

    /**
     * Answers 0 for any path, null included, without opening the file.
     */
    override fun getMediaDuration(musicPath: String?): Long = 0L

    override fun startPlay(context: Context) {
    }

    override fun resumePlay() {
    }

    override fun pausePlay() {
    }

    override fun release() {
    }

    override fun setClipSuffix(suffix: String) {
    }

    override fun seekTo(timeMs: Long) {
    }

    override fun clipMusic(context: Context, musicPath: String?, startTimeMs: Long, endTimeMs: Long) {
    }

    override fun setMusicConfig(musicConfig: IMusicConfig) {
    }

    /**
     * Neither this method nor exportConfig builds or keeps a config, so both return null and
     * callers need a null check.
     */
    override fun newMusicConfig(): IMusicConfig? = null

    override fun exportConfig(): IMusicConfig? = null

    override fun setMute(mute: Boolean) {
    }

    override fun setLoop(isLoop: Boolean) {
    }

    /**
     * No player exists behind this component, so null is returned.
     */
    override fun getAudioPlayer(): IAudioPlayer? = null

    /**
     * The callback is not stored, so this class never invokes it. The same holds for
     * setMusicLoadCallback.
     */
    override fun setMusicCallback(callback: IMusicCallback?) {
    }

    override fun setMusicLoadCallback(callback: IMusicLoadCallback?) {
    }

    override fun queryMusicList(activity: FragmentActivity) {
    }
}
