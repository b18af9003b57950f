// Stands in for the maker's video recorder: no codec here, so a recording counts its frames and writes no file.
package com.cydelor.videocoder.recorder;

import android.content.Context;

import com.cydelor.bzmedia.listener.OnRecordPCMListener;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;

public class VideoRecorder {
    private RecordEncoder encoder;
    private String path;
    private int frames;
    private boolean paused;
    private long maxRecordDuration;
    private int videoWidth = -1;
    private int videoHeight = -1;
    private int frameRate = 30;
    private VideoRecorderCallBack callBack;
    private OnRecordPCMListener pcmListener;

    public VideoRecorder(Context context) {
    }

    public void setEncoder(RecordEncoder encoder) {
        this.encoder = encoder;
    }

    public RecordEncoder getEncoder() {
        return encoder;
    }

    public void startRecord(String path) {
        this.path = path;
        frames = 0;
    }

    public void stopRecord() {
        String finished = path;
        path = null;
        paused = false;
        if (finished != null && callBack != null) {
            callBack.onVideoStop(null);
        }
    }

    /** The recorder the capture controls talk to (this one). */
    public VideoRecorder getVideoRecorder() {
        return this;
    }

    public boolean isRecording() {
        return path != null && !paused;
    }

    public void startRecording() {
        paused = false;
    }

    public void pauseRecording() {
        paused = true;
    }

    public void finishRecording() {
        stopRecord();
    }

    public long getMaxRecordDuration() {
        return maxRecordDuration;
    }

    public void setMaxRecordDuration(int second) {
        maxRecordDuration = second;
    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack callBack) {
        this.callBack = callBack;
    }

    public void setOnRecordPCMListener(OnRecordPCMListener listener) {
        pcmListener = listener;
    }

    /** -1, -1: the size of the rendered frames. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setFrameRate(int fps) {
        frameRate = fps;
    }

    public void recordTexture(int texture, int width, int height) {
        encodeFrame(texture, width, height);
    }

    public void encodeFrame(int texture, int width, int height) {
        if (isRecording()) {
            frames++;
        }
    }

    public void release() {
        stopRecord();
        encoder = null;
    }
}
