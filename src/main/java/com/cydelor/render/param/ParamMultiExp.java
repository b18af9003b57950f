package com.cydelor.render.param;

/** An image layer of the multiple-exposure effect: pixels in the given format and size. */
public class ParamMultiExp extends EffectParam {
    public byte[] data;
    /** 0: RGBA, 1: NV21. */
    public int format;
    public int width;
    public int height;
    public int rotation;
}
