// A stand-in for the particle library's frame buffer: holds its size, no GL buffer.
package com.cydelor.particlelib.glutils;

public class FrameBufferUtil {
    private final int width;
    private final int height;

    public FrameBufferUtil(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void bindFrameBuffer() { }
    public void unbindFrameBuffer() { }
    public int getFrameBufferTextureID() { return 0; }
    public void release() { }
}
