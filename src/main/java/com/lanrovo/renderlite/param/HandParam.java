package com.lanrovo.renderlite.param;

/** The hands found in the current frame. */
public class HandParam extends ParamBase {
    public int count;
    /** Hand boxes, four values per hand. */
    public float[] rects;
    /** Gesture code per hand. */
    public int[] gestures;

    @Override
    public void reset() {
        super.reset();
        count = 0;
        rects = null;
        gestures = null;
    }
}
