/*
 * Holds two beauty strengths. Each setter clamps its value to 0..1, and both constructors and
 * set() go through those setters. The default constructor leaves both strengths at 0.
 */
package com.lanrovo.render.engine.bean;

/** Strengths of the beauty effects, each from 0 (off) to 1. */
public class FacialShapeLevel {
    private float beautystrength;
    private float whitestrength;

    public FacialShapeLevel() {
    }

    /** Takes both strengths of another level. */
    public void set(FacialShapeLevel level) {
        // The values copied from another level are already in range, so the setters' clamping
        // keeps them unchanged.
        setBeautystrength(level.getBeautystrength());
        setWhitestrength(level.getWhitestrength());
    }

    public FacialShapeLevel(float beautystrength, float whitestrength) {
        setBeautystrength(beautystrength);
        setWhitestrength(whitestrength);
    }

    public float getBeautystrength() {
        return beautystrength;
    }

    public void setBeautystrength(float beautystrength) {
        this.beautystrength = clamp(beautystrength);
    }

    public float getWhitestrength() {
        return whitestrength;
    }

    public void setWhitestrength(float whitestrength) {
        this.whitestrength = clamp(whitestrength);
    }

    /**
     * Math.min caps the value at 1 and Math.max raises it to 0. For example, 1.4 becomes 1, -0.2
     * becomes 0, and 0.35 stays 0.35.
     */
    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
