package com.cydelor.faceanimtool.encoder

import android.util.Log
import com.cydelor.codecsdk.base.asbtract.IAudioFrameReader.OnFrameAvailableListener
import com.cydelor.codecsdk.base.asbtract.IEncodeController
import com.cydelor.codecsdk.base.asbtract.IVideoDecoder
import com.cydelor.codecsdk.base.listener.OnErrorInfoListener

/** Logs the errors of the sound track reader. */
object ErrorLogger : OnErrorInfoListener {
    override fun onErrorInfo(decoder: IVideoDecoder?, error: String?) {
        Log.e("AnimateBlendEncoder", "audio reader error: $error")
    }
}

/** Logs the errors of the face video readers. */
object VideoErrorLogger : OnErrorInfoListener {
    override fun onErrorInfo(decoder: IVideoDecoder?, error: String?) {
        Log.e("AnimateBlendEncoder", "video reader error: $error")
    }
}

/** Hands the sound track's frames to the video encoder. */
class AudioFrameListener(private val encoder: IEncodeController) : OnFrameAvailableListener {
    override fun onFrameAvailable(pcm: ByteArray, ptsUs: Long) {
        encoder.addAudioFrame(pcm, ptsUs)
    }
}

/** Logs the end and the errors of the encoder. */
class EncodeControlListener : IEncodeController.OnEncoderListener {
    override fun onEncodeFinish(savePath: String?) {
        Log.d("AnimateBlendEncoder", "encode finished: $savePath")
    }

    override fun onEncodeError(message: String?) {
        Log.e("AnimateBlendEncoder", "encode error: $message")
    }
}
