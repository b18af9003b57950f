package com.lanrovo.camerabase.callback;

public interface FrameCallback {
    /** An NV21 preview frame of width x height. */
    void onPreviewFrame(byte[] data, int width, int height);
}
