// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.out;

public interface MBSplashLoadListener {
    void onLoadSuccessed(MBridgeIds ids, int reqType);
    void onLoadFailed(MBridgeIds ids, String msg, int reqType);
    void isSupportZoomOut(MBridgeIds ids, boolean supported);
}
