package com.lanrovo.renderlite.overlay;

/** Gives the engine the texture of a video overlay for the current playback position. */
public interface VideoDecodeProvider {
    void init(String overlayPath);

    /** The overlay texture for the audio position (ms), or 0 when there is none. */
    int getOverlay(long audioProgress);

    void release();
}
