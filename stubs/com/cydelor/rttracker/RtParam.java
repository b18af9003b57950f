// A stand-in for the hair detector's input frame (the detector engine is not served by the registry).
package com.cydelor.rttracker;

public class RtParam {
    public byte[] data;
    public int width;
    public int height;
    public int orientation;
    public int rotation;
    public boolean mirror;
}
