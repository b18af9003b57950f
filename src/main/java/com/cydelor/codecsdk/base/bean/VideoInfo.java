package com.cydelor.codecsdk.base.bean;

/** Size, rotation and length of a video; duration in microseconds. */
public class VideoInfo {
    public int width;
    public int height;
    public int rotation;
    public long duration;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public long getDuration() {
        return duration;
    }
}
