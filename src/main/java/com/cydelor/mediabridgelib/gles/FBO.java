/*
 * Wraps one GL frame buffer and the texture it renders into. initFBO creates the buffer name and
 * setTexSize allocates an empty RGBA texture. bindFrameBuffer attaches that texture and sets the
 * viewport to its size, and unbindFrameBuffer restores the buffer that was bound before. Every
 * call needs a current GL context on the calling thread.
 */
package com.cydelor.mediabridgelib.gles;

import android.opengl.GLES20;

/** A GL frame buffer with one colour texture of the set size. */
public class FBO {
    private final int[] frameBuffer = new int[1];
    private final Texture texture = new Texture();
    /**
     * Holds the binding saved by bindFrameBuffer. It has one slot, so a nested bind on the same
     * FBO overwrites it.
     */
    private int[] previous = new int[1];

    public void initFBO() {
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
    }

    /** Resizes the colour texture; nothing is done when the size is unchanged. */
    public void setTexSize(int width, int height) {
        // isValid is checked too, so after uninitFBO a texture of the same size is allocated
        // again.
        if (texture.getWidth() == width && texture.getHeight() == height && texture.isValid()) {
            return;
        }
        // The old texture is deleted before a new one is generated, so at most one GL texture is
        // held at a time.
        texture.recycle();
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        texture.setTexName(tex[0]);
        texture.setSize(width, height);
    }

    public Texture getTexture() {
        return texture;
    }

    public void bindFrameBuffer() {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.getTexName(), 0);
        GLES20.glViewport(0, 0, texture.getWidth(), texture.getHeight());
    }

    public void unbindFrameBuffer() {
        // Only the frame buffer binding is restored; the viewport set in bindFrameBuffer stays as
        // it is.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
    }

    public void uninitFBO() {
        texture.recycle();
        // Zero means no buffer, so a second uninitFBO call skips the delete.
        if (frameBuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer[0] = 0;
        }
    }
}
