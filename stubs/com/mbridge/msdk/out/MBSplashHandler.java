// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.out;

import android.view.ViewGroup;

public class MBSplashHandler {
    private final MBridgeIds ids;
    private MBSplashLoadListener splashLoadListener;
    private MBSplashShowListener showListener;
    public MBSplashHandler(String placementId, String unitId) { ids = new MBridgeIds(placementId, unitId); }
    public MBSplashLoadListener getSplashLoadListener() { return splashLoadListener; }
    public void setSplashLoadListener(MBSplashLoadListener l) { splashLoadListener = l; }
    public void setSplashShowListener(MBSplashShowListener l) { showListener = l; }
    public void preLoadByToken(String token) { NoFill.post(() -> { if (splashLoadListener != null) splashLoadListener.onLoadFailed(ids, NoFill.MESSAGE, 1); }); }
    /**
     * In this stub show does nothing, so the show listener never hears of success or failure, as
     * it does from the SDK.
     */
    public void show(ViewGroup container, String token) {}
    public void onDestroy() { splashLoadListener = null; showListener = null; }
}
