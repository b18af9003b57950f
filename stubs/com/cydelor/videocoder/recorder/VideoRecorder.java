// Stands in for the maker's video recorder: no codec here, so a recording counts its frames and writes no file.
package com.cydelor.videocoder.recorder;

import android.content.Context;

public class VideoRecorder {
    private RecordEncoder encoder;
    private String path;
    private int frames;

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
        path = null;
    }

    public void encodeFrame(int texture, int width, int height) {
        if (path != null) {
            frames++;
        }
    }

    public void release() {
        stopRecord();
        encoder = null;
    }
}
