/*
 * Recorder failures: audio errors carry a message, video errors two integer codes.
 */
package com.cydelor.bzmedia.listener;

public interface OnRecorderErrorListener {
    void onAudioError(int what, String message);

    void onVideoError(int what, int extra);
}
