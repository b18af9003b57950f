/*
 * Holds a GL texture name and its size, and uploads pixels into it. The name starts at -1, and the
 * private bind creates it on the first load. recycle deletes the texture and resets the name to
 * -1, so a later load creates a new one. Bitmap loads take their size from the bitmap; byte loads
 * need setSize to be called first.
 */
package com.cydelor.mediabridgelib.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

/** A GL texture name with its size. recycle() deletes the texture. */
public class Texture {
    /**
     * -1 means no texture; any value above zero counts as a live GL name.
     */
    private int texName = -1;
    private int width;
    private int height;

    public Texture() {
    }

    public Texture(int texName, int width, int height) {
        this.texName = texName;
        this.width = width;
        this.height = height;
    }

    public int getTexName() {
        return texName;
    }

    public void setTexName(int texName) {
        this.texName = texName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isValid() {
        // This check relies only on the stored name, not on GL.
        return texName > 0;
    }

    /** Uploads the bitmap and takes its size. */
    public void load(Bitmap bitmap) {
        bind();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        setSize(bitmap.getWidth(), bitmap.getHeight());
    }

    /** Uploads the luminance plane of an NV21 frame of the size set before. */
    public void load(byte[] nv21) {
        // A 640x480 frame needs at least 307,200 bytes, which is the luminance plane. Shorter or
        // null arrays, or an unset size, are ignored without an upload.
        if (width <= 0 || height <= 0 || nv21 == null || nv21.length < width * height) {
            return;
        }
        bind();
        // Only the first width*height bytes are sent, one byte per texel, so the NV21 chroma that
        // follows is not uploaded.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(nv21, 0, width * height));
    }

    /** As load(nv21); the smoothing of the CPU beauty path belongs to the native engine. */
    public void load(byte[] nv21, float beautyStrength) {
        load(nv21);
    }

    private void bind() {
        // Only a texture generated here gets linear minification and edge clamping; a name set
        // from outside keeps its own parameters.
        if (texName <= 0) {
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            texName = tex[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
    }

    public void recycle() {
        if (texName > 0) {
            GLES20.glDeleteTextures(1, new int[]{texName}, 0);
        }
        // Reset even when nothing was deleted, so isValid is false after any recycle.
        texName = -1;
    }
}
