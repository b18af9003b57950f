/*
 * Declares the calls for playing, seeking, muting, looping, clipping and listing background music.
 * As a BaseComponent, reading bmpPool throws until a shared pool has been set. Clip results and
 * music-list loading are reported to listeners of the types that setMusicCallback and
 * setMusicLoadCallback take.
 */
package com.calnonex.component.base.component.music

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.calnonex.component.base.BaseComponent

/** Plays, clips and lists background music. */
interface IMusicComponent : BaseComponent {
    fun getMediaDuration(musicPath: String?): Long
    fun startPlay(context: Context)
    fun resumePlay()
    fun pausePlay()
    fun release()
    fun setClipSuffix(suffix: String)
    fun seekTo(timeMs: Long)
    fun clipMusic(context: Context, musicPath: String?, startTimeMs: Long, endTimeMs: Long)
    fun setMusicConfig(musicConfig: IMusicConfig)
    fun newMusicConfig(): IMusicConfig?
    fun exportConfig(): IMusicConfig?
    fun setMute(mute: Boolean)
    fun setLoop(isLoop: Boolean)
    fun getAudioPlayer(): IAudioPlayer?
    fun setMusicCallback(callback: IMusicCallback?)
    fun setMusicLoadCallback(callback: IMusicLoadCallback?)
    fun queryMusicList(activity: FragmentActivity)
}
