package com.cydelor.render.provider;

/** Hands a renderer the frame of a video at a timestamp, as a texture or as NV21 bytes. */
public interface IVideoProvider {
    void initDecoder(String path);

    void decodeVideo(long timestampUS);

    int getTexId();

    byte[] getNV21();

    int getPixelFormat();

    void initGL();

    void unInitGL();

    void release();

    int getVideoWidth();

    int getVideoHeight();

    long getVideoDuration();
}
