package com.cydelor.codecsdk.base.bean;

/**
 * One decoded video frame: RGBA or NV21 bytes, or an OES texture. rotate is the clockwise turn
 * (degrees) that makes it upright.
 */
public class VideoFrame {
    public static final int FORMAT_RGBA = 1;
    public static final int FORMAT_NV21 = 2;
    public static final int FORMAT_TEXTURE_OES = 3;

    private final int format;
    private final int width;
    private final int height;
    private final byte[] data;
    private final int textureId;
    private final int rotate;
    private final long ptsUs;

    public VideoFrame(int format, int width, int height, byte[] data, int textureId, int rotate, long ptsUs) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.data = data;
        this.textureId = textureId;
        this.rotate = rotate;
        this.ptsUs = ptsUs;
    }

    public int getFormat() { return format; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public byte[] getData() { return data; }
    public int getTextureId() { return textureId; }
    public int getRotate() { return rotate; }
    public long getPtsUs() { return ptsUs; }
    public boolean isRGBA() { return format == FORMAT_RGBA; }
    public boolean isNV21() { return format == FORMAT_NV21; }
    public boolean isTextureOES() { return format == FORMAT_TEXTURE_OES; }
}
