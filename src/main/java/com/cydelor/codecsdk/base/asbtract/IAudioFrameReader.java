package com.cydelor.codecsdk.base.asbtract;

import android.net.Uri;

import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.listener.OnErrorInfoListener;

/** Reads the PCM frames of a sound track and hands them to a listener. */
public interface IAudioFrameReader {
    interface OnFrameAvailableListener {
        void onFrameAvailable(byte[] pcm, long ptsUs);
    }

    void load(Uri uri);

    AudioInfo getAudioInfo();

    void setOnErrorInfoListener(OnErrorInfoListener listener);

    void setOnFrameAvailableListener(OnFrameAvailableListener listener);

    /** Reads the frames from startMs to endMs off the calling thread. */
    void readAsync(long startMs, long endMs);

    void destroy();
}
