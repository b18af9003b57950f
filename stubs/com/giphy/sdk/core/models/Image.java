// A stand-in for the GIF service SDK's image rendition.
package com.giphy.sdk.core.models;

public class Image {
    /**
     * Nothing sets these fields, so every getter gives null or zero.
     */
    private String mediaId;
    private String gifUrl;
    private int width;
    private int height;
    private long gifSize;

    public String getMediaId() {
        return mediaId;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getGifSize() {
        return gifSize;
    }
}
