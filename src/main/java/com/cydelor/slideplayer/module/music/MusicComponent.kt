/*
 * Plays one configured audio file through a lazily created IjkMediaPlayer, trims audio to a time
 * range, and lists local audio from MediaStore. All playback calls go through getIjkPlayer, and
 * every player call is null-safe, so they do nothing when the native player cannot be created. A
 * typical order is setMusicConfig and then startPlay, with pausePlay, resumePlay, seekTo, setLoop
 * and setMute acting on the same player. clipMusic reports its result through
 * onMusicCallback.onClipFinish, with a file path on success or null on failure. queryMusicList
 * reports through onLoadListener, first with progress values and then with the final list from
 * MusicLoaderCallback.
 */
package com.cydelor.slideplayer.module.music

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.cydelor.codecsdk.base.asbtract.IMediaTranscoder
import com.cydelor.codecsdk.base.auto.CodecFactory
import com.cydelor.codecsdk.base.param.TranscodeParam
import com.cydelor.common.utils.FileUtils
import com.cydelor.nativecodec.NativeMediaEditor
import com.calnonex.component.base.component.music.IAudioPlayer
import com.calnonex.component.base.component.music.IMusicCallback
import com.calnonex.component.base.component.music.IMusicComponent
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.music.IMusicLoadCallback
import com.calnonex.component.base.utils.copyAssetFile
import com.calnonex.component.base.utils.createFilePath
import com.calnonex.component.base.utils.getDataSourcePath
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class MusicComponent : IMusicComponent {
    /**
     * Stays null when IjkMediaPlayer construction throws UnsatisfiedLinkError; release sets it
     * back to null so the next getIjkPlayer builds a new instance.
     */
    private var mediaPlayer: IjkMediaPlayer? = null
    private var musicConfig: IMusicConfig? = null
    /**
     * Receives the clip result: the created file's path, or null on every failure path.
     */
    internal var onMusicCallback: IMusicCallback? = null
    /**
     * Internal so that MusicLoaderCallback can report scan progress and the final list through it.
     */
    internal var onLoadListener: IMusicLoadCallback? = null

    /**
     * Only one transcoder is held at a time; clipAudio destroys the previous one before creating
     * the next.
     */
    private var mediaTranscoder: IMediaTranscoder? = null

    /**
     * Extension passed to createFilePath both for clip outputs and for temporary copies of asset
     * files.
     */
    private var clipSuffix: String = ".mp4"

    /**
     * Tries to build the player at construction; if that fails, later calls retry through
     * getIjkPlayer.
     */
    init {
        getIjkPlayer()
    }

    /**
     * Transcodes the range from clipStartTimeMs to clipEndTimeMs of srcPath into dstPath.
     * finishBlock receives true on finish and false on cancel or error, always on the main thread.
     * Progress events are ignored.
     */
    private fun clipAudio(
        context: Context,
        srcPath: String,
        dstPath: String,
        clipStartTimeMs: Long,
        clipEndTimeMs: Long,
        finishBlock: ((Boolean) -> Unit)?
    ) {
        val param = TranscodeParam().apply {
            this.srcPath = srcPath
            this.dstPath = dstPath
            this.clipStartTimeMs = clipStartTimeMs;
            this.clipEndTimeMs = clipEndTimeMs;
            this.dstMediaType = 1
        }

        val listener = object : IMediaTranscoder.OnMediaTranscodeListener {
            override fun onProgress(transcoder: IMediaTranscoder, progress: Float) {}

            override fun onFinish(transcoder: IMediaTranscoder) {
                // The inner launch on Dispatchers.Main moves the callback to the main thread,
                // whatever thread the transcoder reports from.
                GlobalScope.launch {
                    launch(Dispatchers.Main) { finishBlock?.invoke(true) }
                }
            }

            override fun onCancel(transcoder: IMediaTranscoder) {
                GlobalScope.launch {
                    launch(Dispatchers.Main) { finishBlock?.invoke(false) }
                }
            }

            override fun onError(transcoder: IMediaTranscoder, errorCode: Int, errorMsg: String?) {
                GlobalScope.launch {
                    launch(Dispatchers.Main) { finishBlock?.invoke(false) }
                }
            }
        }

        mediaTranscoder?.destroy()
        mediaTranscoder = CodecFactory.createMediaTranscodeAuto(context, 1)
        mediaTranscoder?.run {
            transcode(param, listener)
        }
    }

    /**
     * element is either a file path, recognised by containing "/", or an asset name. An empty
     * value or one without a dot reports null immediately.
     */
    override fun clipMusic(context: Context, element: String?, startMs: Long, endMs: Long) {
        if (TextUtils.isEmpty(element)) {
            onMusicCallback?.onClipFinish(null)
            return
        }

        if (element!!.indexOf(".") < 0) {
            onMusicCallback?.onClipFinish(null)
            return
        }

        // The temporary copy below uses the timestamp plus 10, so the value it passes to
        // createFilePath differs from the one used for the clip path.
        val clipPath = context.createFilePath(clipSuffix, System.currentTimeMillis())
        var notNamePath: String = element
        // An asset name is first copied to a real file so the duration probe and the transcoder
        // get a file path; that copy is deleted once the clip is done.
        if (!element.contains("/")) {
            notNamePath = context.createFilePath(clipSuffix, System.currentTimeMillis() + 10)
            context.copyAssetFile(element, notNamePath)
        }

        var endTime = NativeMediaEditor.getMediaDuration(notNamePath)

        // 向下取整到整秒
        endTime = endTime / 1000 * 1000L
        // Example: a true duration of 183,456 ms floors to 183,000. A request ending at 190,000 is
        // clamped to 183,000. With startMs 0 the file is copied whole; with startMs 5,000 the
        // range 5,000 to 183,000 is transcoded.
        var endMsVar = endMs
        if (endMsVar >= endTime) {// 直接赋值创建
            endMsVar = endTime
            // A clip covering the whole file needs no transcoding, so a plain file copy produces
            // it.
            if (startMs == 0L) {
                try {
                    FileUtils.copyFile(notNamePath, clipPath)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Removes any partial copy before reporting failure.
                    FileUtils.deleteFile(clipPath)
                    onMusicCallback?.onClipFinish(null)
                    return
                }
                if (!element.contains("/")) {
                    FileUtils.deleteFile(notNamePath)
                }
                onMusicCallback?.onClipFinish(clipPath)
                return
            }
        }

        // The temporary asset copy is removed whether the clip succeeds or fails. A failed output
        // file is also deleted before null is reported.
        clipAudio(context, notNamePath, clipPath, startMs, endMsVar) { success ->
            if (!element.contains("/")) {
                FileUtils.deleteFile(notNamePath)
            }
            if (success) {
                onMusicCallback?.onClipFinish(clipPath)
            } else {
                FileUtils.deleteFile(clipPath)
                onMusicCallback?.onClipFinish(null)
            }
        }
    }

    override fun exportConfig(): IMusicConfig? {
        return musicConfig
    }

    override fun getAudioPlayer(): IAudioPlayer {
        // Returns the AudioPlayer singleton, which is separate from the mediaPlayer this class
        // manages.
        return AudioPlayer.getInstance()
    }

    override fun getMediaDuration(musicPath: String?): Long {
        // A null path returns 0 without calling the native probe.
        if (musicPath == null) {
            return 0
        }
        return NativeMediaEditor.getMediaDuration(musicPath)
    }

    override fun newMusicConfig(): IMusicConfig {
        return MusicConfig()
    }

    override fun pausePlay() {
        val player = getIjkPlayer()
        player?.run {
            // Pauses only while playing, so calling this when already paused or stopped does
            // nothing.
            if (isPlaying) {
                pause()
            }
        }
    }

    override fun queryMusicList(activity: FragmentActivity) {
        loadLocalMusic(activity)
    }

    /**
     * 释放底层player资源
     */
    override fun release() {
        // getIjkPlayer creates a player if none exists, so releasing with no player builds one and
        // releases it at once. Setting the field to null makes the next use build a fresh
        // instance.
        getIjkPlayer()?.run {
            stop()
            release()
            mediaPlayer = null
        }
        mediaTranscoder?.run {
            destroy()
        }
        mediaTranscoder = null
    }

    override fun resumePlay() {
        getIjkPlayer()?.run {
            start()
        }
    }

    override fun seekTo(position: Long) {
        getIjkPlayer()?.run {
            seekTo(position)
        }
    }

    override fun setClipSuffix(suffix: String) {
        clipSuffix = suffix
    }

    override fun setLoop(loop: Boolean) {
        getIjkPlayer()?.run {
            setLooping(loop)
        }
    }

    override fun setMusicCallback(onMusicCallback: IMusicCallback?) {
        this.onMusicCallback = onMusicCallback
    }

    override fun setMusicConfig(musicConfig: IMusicConfig) {
        this.musicConfig = musicConfig
    }

    override fun setMusicLoadCallback(onLoadListener: IMusicLoadCallback?) {
        this.onLoadListener = onLoadListener
    }

    override fun setMute(isMute: Boolean) {
        val volume: Float = if (isMute) 0f else 1f
        getIjkPlayer()?.run {
            setVolume(volume, volume)
        }
    }

    /**
     * Does nothing when no config or no filePath is set. Otherwise the player is stopped and reset
     * so it can take a new data source, and playback starts from the prepared listener after the
     * asynchronous prepare. Only IOException is caught.
     */
    override fun startPlay(context: Context) {
        try {
            val path = musicConfig?.filePath
            if (path != null) {
                getIjkPlayer()?.run {
                    if (isPlaying) {
                        pause()
                    }
                    stop()
                    reset()
                    setDataSource(context.getDataSourcePath(path))
                    setOnPreparedListener { start() }
                    prepareAsync()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun loadLocalMusic(activity: FragmentActivity) {
        val manager: LoaderManager = getLoaderManager(activity)
        // The fixed loader id is freed by destroyLoader once results arrive, so each later call to
        // initLoader creates a new loader and runs a fresh query.
        manager.initLoader(LOADER_ALL, null, MusicLoaderCallback(activity, this, manager))
    }

    /**
     * AppCompatActivity gets LoaderManager.getInstance; any other FragmentActivity uses
     * supportLoaderManager.
     */
    private fun getLoaderManager(activity: FragmentActivity): LoaderManager =
        if (activity is AppCompatActivity) LoaderManager.getInstance(activity) else activity.supportLoaderManager


    /**
     * 未重复打开
     */
    private fun getIjkPlayer(): IjkMediaPlayer? {
        // An UnsatisfiedLinkError is swallowed, so callers get null and construction is tried
        // again on the next call.
        try {
            if (mediaPlayer == null) {
                mediaPlayer = IjkMediaPlayer()
            }
        } catch (e: UnsatisfiedLinkError) {
        }
        return mediaPlayer
    }

    companion object {
        /**
         * MusicLoaderCallback reads these columns by position, from 0 to 5, so reordering this
         * array changes which column each read uses.
         */
        internal val AUDIO_PROJECTION = arrayOf(
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DATE_ADDED
        )

        private const val LOADER_ALL = 0
        /**
         * Compared against the end of the display name, not against the MIME type column.
         */
        private const val MIME_TYPE_LIMIT = "mp3"
        /**
         * Tracks shorter than 5,000 ms are skipped by the loader.
         */
        private const val DURATION_LIMIT: Long = 5 * 1000// ms
        const val TAG = "MusicComponent"
    }

    /**
     * MusicLoaderCallback, Support Only.
     *
     */
    private class MusicLoaderCallback(
        private val activity: FragmentActivity,
        private val component: MusicComponent,
        private val loaderManager: LoaderManager
    ) : LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Queries all external audio, newest first by the DATE_ADDED column, with no selection
         * filter.
         */
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return CursorLoader(
                activity,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                AUDIO_PROJECTION,
                null,
                null,
                "${AUDIO_PROJECTION[5]} DESC"
            )
        }

        /**
         * Skips rows with zero size, rows under DURATION_LIMIT, and rows with an empty name, path
         * or type, a name not ending in "mp3" or a missing file. index counts every row, skipped
         * ones included, so progress reflects position in the cursor. Example: if the third of 10
         * rows is kept, the progress is 2 / 10 = 0.2.
         */
        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            val list = ArrayList<AudioInfo>()
            if (cursor != null && cursor.count > 0 && !cursor.isClosed) {
                var index = 0f
                while (cursor.moveToNext()) {
                    val fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[2]))
                    if (fileSize == 0L) {
                        index++
                        continue
                    }
                    val duration = cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[3]))
                    if (duration < DURATION_LIMIT) {
                        index++
                        continue
                    }

                    val title = cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[0]))
                    val musicPath =
                        cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[1]))
                    val mimeType =
                        cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[4]))
                    val dateTime =
                        cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[5]))
                    //过滤文件类型
                    if (title.isNullOrEmpty() ||
                        musicPath.isNullOrEmpty() ||
                        mimeType.isNullOrEmpty() ||
                        !title.endsWith(MIME_TYPE_LIMIT) ||
                        !File(musicPath).exists()
                    ) {
                        index++
                        continue
                    }

                    val info =
                        AudioInfo(title, musicPath, fileSize, duration, dateTime, mimeType)
                    list.add(info)
                    // Progress is sent only for kept rows. Float division keeps fractional values.
                    component.onLoadListener?.onLoadProgressChange(index / cursor.count)
                    index++
                }
            }
            // Sends 1 and then the list, which may be empty, even when the cursor is null or
            // empty.
            component.onLoadListener?.onLoadProgressChange(1f)
            component.onLoadListener?.onLoadFinish(list)
            // Destroying the loader stops further deliveries from later content changes.
            loaderManager.destroyLoader(LOADER_ALL)
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {}
    }
}
