package com.cydelor.codecsdk.base.param;

/** Where to write the encoded file, the video's size, frame rate and bit rate, and the sound's format. */
public class EncodeParam {
    public static class Video {
        public int width;
        public int height;
        public float frameRate;
        public int bitRateMode;
    }

    public static class Audio {
        public int channels;
        public int sampleRate;
    }

    public String savePath;
    public final Video video = new Video();
    public final Audio audio = new Audio();
}
