package com.lanrovo.renderlite.source;

import android.graphics.Point;

/** A camera frame given as NV21 bytes, with its rotation and whether it is mirrored. */
public class CameraFrame extends FrameSource {
    public byte[] data;
    public int rotation;
    public boolean mirror;

    public CameraFrame() {
        size = new Point();
    }
}
