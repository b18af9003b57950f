/*
 * DownloadListener that plays the downloaded file at filePath on success and, on failure, still
 * reports completion so the caller's listener can finish.
 */
package com.cydelor.challenge.push.voice;

import android.media.MediaPlayer;

import com.cydelor.common.network.download.DownloadListener;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;

final class DownloadCallback implements DownloadListener{

    final String filePath;
    final MediaPlayer.OnCompletionListener listener;

    DownloadCallback(String filePath, MediaPlayer.OnCompletionListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }


    @Override
    public void onSuccess(String url) {
        LogUtils.logDebug("LanrovoRecorder", "play record download success");
        // Playback is posted through DisplayUtils rather than run on the download callback's
        // thread.
        DisplayUtils.post(new Runnable() {
            @Override
            public void run() {
                VoiceRecorder.startPlayback(filePath, listener);
            }
        });
    }

    @Override
    public void onFailure(String url, int code, String errMsg) {
        LogUtils.logDebug("LanrovoRecorder", "play record download fail");
        // The listener receives null here, not a MediaPlayer.
        listener.onCompletion(null);
    }

}
