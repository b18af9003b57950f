package com.cydelor.codecsdk.base.asbtract;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.param.EncodeParam;

/** Encodes video frames (and sound) into the file that EncodeParam names. */
public interface IEncodeController {
    interface OnEncoderListener {
        void onEncodeFinish(String savePath);

        void onEncodeError(String message);
    }

    /** 1: MediaCodec (frames as textures), 2: FFmpeg (frames as YUV420p bytes), 3: MediaPlayer. */
    int getCodecType();

    void setOnEncoderListener(OnEncoderListener listener);

    void prepare(EncodeParam param);

    void glInit();

    /** False when the frame could not be encoded; the caller then starts again from the first frame. */
    boolean addFrame(VideoFrame frame);

    void addAudioFrame(byte[] pcm, long ptsUs);

    void stopVideo();

    void glUnInit();

    void destroy();
}
