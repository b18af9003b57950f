package com.cydelor.codecsdk.base.bean;

/** Channels, sample rate (Hz) and length (ms) of a sound track. */
public class AudioInfo {
    public int channels;
    public int sampleRate;
    public long duration;

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public long getDuration() {
        return duration;
    }
}
