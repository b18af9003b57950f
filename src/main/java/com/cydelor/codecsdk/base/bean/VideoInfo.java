package com.cydelor.codecsdk.base.bean;

/** Size, rotation, length and frame rate of a video; duration in microseconds, frames per second. */
public class VideoInfo {
    public int width;
    public int height;
    public int rotation;
    public long duration;
    public float frameRate;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public long getDuration() {
        return duration;
    }
}
