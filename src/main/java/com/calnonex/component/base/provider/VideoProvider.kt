/*
 * Wraps one codec-library video decoder behind IVideoProvider: initDecoder creates and loads it,
 * decodeVideo seeks and refreshes its GL texture, and the getters read the current frame and video
 * info. Every getter falls back to 0 or null while no decoder exists. Decoder errors are shown as
 * toasts from coroutines on the main scope, and release destroys the decoder and cancels those
 * coroutines.
 */
package com.calnonex.component.base.provider

import android.content.Context
import android.net.Uri
import com.cydelor.codecsdk.base.asbtract.IVideoDecoder
import com.cydelor.codecsdk.base.auto.CodecFactory
import com.cydelor.codecsdk.base.bean.VideoFrame
import com.cydelor.codecsdk.base.listener.OnVideoDecodeListenerAdapter
import com.cydelor.codecsdk.base.util.FileUtil
import com.cydelor.common.utils.ToastUtil
import com.cydelor.render.provider.IVideoProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Delegating CoroutineScope to MainScope makes launch run on the main dispatcher, which is where
 * the toasts are shown.
 */
internal class VideoProvider(
    val context: Context,
    private val syncDecode: Boolean
) : IVideoProvider, CoroutineScope by MainScope() {

    /**
     * Null before the first initDecoder and after release.
     */
    private var decoder: IVideoDecoder? = null

    /**
     * Releasing first destroys any earlier decoder and cancels its pending toasts, so at most one
     * decoder is alive per provider.
     */
    override fun initDecoder(path: String) {
        release()
        initDecoderInner(path)
    }

    /**
     * Does nothing before initDecoder; otherwise the texture is updated after decoding the
     * requested timestamp.
     */
    override fun decodeVideo(timestampUS: Long) {
        decoder?.let {
            it.decodeVideo(timestampUS)
            it.glUpdateTexture()
        }
    }

    /**
     * Returns 0 when the decoder exists but is not ready, when there is no decoder or frame, or
     * when the frame is not an OES texture.
     */
    override fun getTexId(): Int {
        if (decoder != null && !decoder!!.isReady) {
            return 0
        }
        val videoFrame = getCurrentFrame()
        return if (videoFrame != null && videoFrame.isTextureOES) videoFrame.getTextureId() else 0
    }

    /**
     * Same checks as getTexId, but yields the NV21 bytes only when the frame is in NV21 form,
     * otherwise null.
     */
    override fun getNV21(): ByteArray? {
        if (decoder != null && !decoder!!.isReady) {
            return null
        }
        val videoFrame = getCurrentFrame()
        return if (videoFrame != null && videoFrame.isNV21) videoFrame.getData() else null
    }

    /**
     * A codecType of 1 gives 6 and a codecType of 2 gives 3; any other type, or no decoder, gives
     * 0.
     */
    override fun getPixelFormat(): Int {
        if (decoder != null && decoder!!.codecType == 1) {
            return 6
        } else if (decoder!= null && decoder!!.codecType == 2) {
            return 3
        }
        return 0
    }

    /**
     * A no-op unless initDecoder has already created a decoder.
     */
    override fun initGL() {
        decoder?.glInit()
    }

    override fun unInitGL() {
        decoder?.glUnInit()
    }

    /**
     * cancelChildren stops pending toast coroutines but leaves the scope active, so the provider
     * can be initialised again after release.
     */
    override fun release() {
        decoder?.destroy()
        decoder = null
        coroutineContext.cancelChildren()
    }

    /**
     * Width, height and duration all read 0 when there is no decoder or no video info yet.
     */
    override fun getVideoWidth(): Int {
        return decoder?.videoInfo?.width ?: 0
    }

    override fun getVideoHeight(): Int {
        return decoder?.videoInfo?.height ?: 0
    }

    override fun getVideoDuration(): Long {
        return decoder?.videoInfo?.duration ?: 0
    }

    private fun getCurrentFrame(): VideoFrame? {
        return decoder?.currentVideoFrame
    }

    /**
     * The decoder is built from the application context, and both listeners are attached before
     * load is called.
     */
    private fun initDecoderInner(videoPath: String) {
        decoder = CodecFactory.createVideoDecoderAuto(context.applicationContext)
        decoder?.setDecodeSync(syncDecode)
        // The error value is put into the toast text; launch moves the toast onto the main scope.
        decoder?.setOnErrorInfoListener { _, error ->
            launch {
                ToastUtil.show(context, "VideoProvider, err: $error")
            }
        }
        decoder?.setOnDecodeControlListener(object : OnVideoDecodeListenerAdapter() {
            override fun onDecodeError() {
                launch {
                    ToastUtil.show(context, "VideoProvider,播放出错，必须立马停止解码！！！")
                }
            }
        })
        // The path returned by copyFileIfNeeded, not videoPath itself, is parsed into the Uri
        // passed to load.
        val filePath = FileUtil.copyFileIfNeeded(context, videoPath)
        decoder?.load(Uri.parse(filePath))
    }
}
