package com.cydelor.rttracker;

/** One camera frame to track, with the sensor rotation and the rotation faces are found at. */
public class TrackParam extends TrackInput {
    public int imageRotate;
    public int detectRotate;
}
