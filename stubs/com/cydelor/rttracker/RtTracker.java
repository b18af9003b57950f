// A stand-in for the native hair detector (engine and model not served): it finds no hair.
package com.cydelor.rttracker;

import android.content.Context;

public class RtTracker {
    public RtTracker(Context context) {
    }

    public void setMode(int mode) {
    }

    public void setDetectType(int type) {
    }

    public void setHairEnabled(boolean enabled) {
    }

    public RtResultHair detectHair(RtParam param) {
        return new RtResultHair();
    }

    public void release() {
    }
}
