package com.cydelor.mediabridgelib.encoder;

public interface VideoRecorderCallBack {
    /** Recorded time so far, in milliseconds. */
    void onProcess(long duration);

    /** The finished video, or null when recording failed. */
    void onVideoStop(String videoPath);
}
