// A stand-in for an Adjust callback (see Adjust.java).
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure data);
}
