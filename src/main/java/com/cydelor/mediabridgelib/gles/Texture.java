package com.cydelor.mediabridgelib.gles;

import android.opengl.GLES20;

/** A GL texture name with its size. recycle() deletes the texture. */
public class Texture {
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
        return texName > 0;
    }

    public void recycle() {
        if (texName > 0) {
            GLES20.glDeleteTextures(1, new int[]{texName}, 0);
        }
        texName = -1;
    }
}
