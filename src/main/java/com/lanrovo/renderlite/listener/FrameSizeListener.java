/*
 * Receives a frame's width and height together in one callback.
 */
package com.lanrovo.renderlite.listener;

public interface FrameSizeListener {
    void onFrameSize(int width, int height);
}
