/*
 * Holds the camera's beauty settings as plain mutable fields, each set one at a time. No setter
 * checks or clamps its value, so any range is kept only by the caller. Makeup uses two parallel
 * arrays indexed by slot, so a slot's image and its strength share one index.
 */
package com.cydelor.core;

/**
 * The camera's beauty settings: skin smoothing and whitening (0..1), face shape levels and the
 * four makeup layers (image and strength per slot).
 */
public class BeautyParams {
    /**
     * Fixes the length of both makeup arrays, so slots run 0 to 3.
     */
    public static final int MAKEUP_SLOTS = 4;

    private float smooth;
    private float white;
    private int slim;
    private int enlarge;
    private int narrow;
    private int length;
    private int slant;
    private int hump;
    private int brow;
    private int size;
    private int smile;
    /**
     * Unset slots keep the array defaults: a null image path and a strength of 0.
     */
    private final String[] makeupImages = new String[MAKEUP_SLOTS];
    private final float[] makeupStrengths = new float[MAKEUP_SLOTS];

    public void setSmooth(float smooth) {
        this.smooth = smooth;
    }

    public float getSmooth() {
        return smooth;
    }

    public void setWhite(float white) {
        this.white = white;
    }

    public float getWhite() {
        return white;
    }

    public void setSlim(int slim) {
        this.slim = slim;
    }

    public void setEnlarge(int enlarge) {
        this.enlarge = enlarge;
    }

    public void setNarrow(int narrow) {
        this.narrow = narrow;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSlant(int slant) {
        this.slant = slant;
    }

    public void setHump(int hump) {
        this.hump = hump;
    }

    public void setBrow(int brow) {
        this.brow = brow;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSmile(int smile) {
        this.smile = smile;
    }

    /**
     * A slot outside 0..MAKEUP_SLOTS-1 throws ArrayIndexOutOfBoundsException, and a null path is
     * stored as given.
     */
    public void setMakeupImage(int slot, String imagePath) {
        makeupImages[slot] = imagePath;
    }

    public void setMakeupStrength(int slot, float strength) {
        makeupStrengths[slot] = strength;
    }
}
