package com.cydelor.rttracker;

/** The hair found in a picture: a mask (one byte per pixel) and its bounding rect (left, top, right, bottom). */
public class RtResultHair {
    private int width;
    private int height;
    private byte[] mask;
    private float[] hairRect = new float[0];

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte[] getMask() {
        return mask;
    }

    public void setMask(byte[] mask) {
        this.mask = mask;
    }

    public float[] getHairRect() {
        return hairRect;
    }

    public void setHairRect(float[] hairRect) {
        this.hairRect = hairRect;
    }

    /** A mask of the stated size was found. */
    public boolean isValid() {
        return mask != null && width > 0 && height > 0 && mask.length >= width * height;
    }
}
