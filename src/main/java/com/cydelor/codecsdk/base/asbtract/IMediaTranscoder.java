/*
 * Cuts and rewrites media: a job starts with transcode and reports through its listener, giving
 * progress while it runs and then a finish, cancel or error. destroy ends the transcoder.
 */
package com.cydelor.codecsdk.base.asbtract;

import com.cydelor.codecsdk.base.param.TranscodeParam;

/** Cuts and rewrites a media file. */
public interface IMediaTranscoder {
    interface OnMediaTranscodeListener {
        void onProgress(IMediaTranscoder transcoder, float progress);

        void onFinish(IMediaTranscoder transcoder);

        void onCancel(IMediaTranscoder transcoder);

        void onError(IMediaTranscoder transcoder, int errorCode, String errorMsg);
    }

    void transcode(TranscodeParam param, OnMediaTranscodeListener listener);

    void destroy();
}
