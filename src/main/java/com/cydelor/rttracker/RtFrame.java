package com.cydelor.rttracker;

/** One frame for FaceTracker.detect: pixel bytes, size, format (0: NV21) and rotation (degrees). */
public class RtFrame {
    public byte[] data;
    public int width;
    public int height;
    public int format;
    public int rotation;
}
