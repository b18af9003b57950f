package com.cydelor.codecsdk.base.asbtract;

import android.net.Uri;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.listener.OnErrorInfoListener;
import com.cydelor.codecsdk.base.listener.OnVideoDecodeListener;

/** Decodes the frames of one video, on request by timestamp, into a frame or a GL texture. */
public interface IVideoDecoder {
    void load(Uri uri);

    void setDecodeSync(boolean sync);

    void setOnErrorInfoListener(OnErrorInfoListener listener);

    void setOnDecodeControlListener(OnVideoDecodeListener listener);

    /** True once the video is open and frames can be asked for. */
    boolean isReady();

    /** 1 for a hardware (texture) decoder, 2 for a software (NV21) decoder. */
    int getCodecType();

    VideoInfo getVideoInfo();

    void decodeVideo(long timestampUs);

    VideoFrame getCurrentVideoFrame();

    void glInit();

    void glUpdateTexture();

    void glUnInit();

    void destroy();
}
