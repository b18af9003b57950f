// Stand-in for the GL library's frame buffer: holds its size and output texture, draws nothing.
package com.cydelor.opengllib.buffer;

import com.cydelor.opengllib.texture.GlTexture;

public class FrameBuffer {
    private GlTexture texture = new GlTexture(0, false);
    private int width;
    private int height;

    public void init(int width, int height, boolean oes) {
        this.width = width;
        this.height = height;
        this.texture = new GlTexture(0, oes);
    }

    public void bind() {
    }

    public void unbind() {
    }

    public GlTexture getTexture() {
        return texture;
    }

    public void release() {
        width = 0;
        height = 0;
    }
}
