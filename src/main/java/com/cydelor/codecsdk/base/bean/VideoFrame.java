package com.cydelor.codecsdk.base.bean;

/**
 * One video frame: RGBA, NV21 or YUV420p bytes, or a 2D / OES texture. rotate is the clockwise
 * turn (degrees) that makes it upright. A frame made by size and format starts invalid and empty;
 * its producer fills it and marks it valid.
 */
public class VideoFrame {
    public static final int FORMAT_RGBA = 1;
    public static final int FORMAT_TEXTURE_2D = 2;
    public static final int FORMAT_TEXTURE_OES = 3;
    public static final int FORMAT_NV21 = 4;
    public static final int FORMAT_YUV420P = 7;

    private final int format;
    private final int width;
    private final int height;
    private byte[] data;
    private int textureId;
    private final int rotate;
    private long ptsUs;
    private boolean valid;

    public VideoFrame(int format, int width, int height, byte[] data, int textureId, int rotate, long ptsUs) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.data = data;
        this.textureId = textureId;
        this.rotate = rotate;
        this.ptsUs = ptsUs;
        this.valid = true;
    }

    public VideoFrame(int width, int height, int format) {
        this(format, width, height, null, 0, 0, 0L);
        this.valid = false;
    }

    public int getFormat() { return format; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public byte[] getData() { return data; }
    public void updateData(byte[] data) { this.data = data; }
    public int getTextureId() { return textureId; }
    public void setTextureId(int textureId) { this.textureId = textureId; }
    public int getRotate() { return rotate; }
    public long getPtsUs() { return ptsUs; }
    public void setPTS(long pts) { this.ptsUs = pts; }
    public boolean isValid() { return valid; }
    public void setValid(boolean valid) { this.valid = valid; }
    public boolean isRGBA() { return format == FORMAT_RGBA; }
    public boolean isNV21() { return format == FORMAT_NV21; }
    public boolean isTextureOES() { return format == FORMAT_TEXTURE_OES; }
}
