package com.cydelor.rttracker;

/** One NV21 frame for the face tracker, with its rotation (degrees) and mirror flag. */
public class TrackInput {
    public byte[] data;
    public int width;
    public int height;
    public int rotation;
    public int mirror;
}
