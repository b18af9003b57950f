// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MBNativeAdvancedHandler {
    private final MBridgeIds ids;
    private final ViewGroup adViewGroup;
    private NativeAdvancedAdListener adListener;
    private int playMuteState;
    public MBNativeAdvancedHandler(Activity activity, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
        adViewGroup = new FrameLayout(activity);
    }
    public void setNativeViewSize(int width, int height) {}
    public NativeAdvancedAdListener getAdListener() { return adListener; }
    public void setAdListener(NativeAdvancedAdListener l) { adListener = l; }
    public void loadByToken(String token) { NoFill.post(() -> { if (adListener != null) adListener.onLoadFailed(ids, NoFill.MESSAGE); }); }
    public void autoLoopPlay(int mode) {}
    public int getPlayMuteState() { return playMuteState; }
    public void setPlayMuteState(int state) { playMuteState = state; }
    /**
     * The group is an empty FrameLayout that never receives ad content, unlike the SDK's, which
     * holds the loaded ad.
     */
    public ViewGroup getAdViewGroup() { return adViewGroup; }
    public void onResume() {}
    public void onPause() {}
    public void release() { adListener = null; }
}
