package com.melnetor.gallery.data;

/** A video of the media store; duration in milliseconds. */
public class VideoInfo extends PhotoInfo {
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
