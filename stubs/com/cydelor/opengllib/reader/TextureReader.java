// Stand-in for the GL library's texture read-back: without a GL context it gives blank RGBA pixels.
package com.cydelor.opengllib.reader;

public class TextureReader {
    public byte[] readTexture(int textureId, int width, int height) {
        return new byte[width * height * 4];
    }

    public void release() {
    }
}
