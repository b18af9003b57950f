// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.NoFill;

public class MBBidNewInterstitialHandler {
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) { ids = new MBridgeIds(placementId, unitId); }
    public void setInterstitialVideoListener(NewInterstitialListener l) { listener = l; }
    public void loadFromBid(String token) { NoFill.post(() -> { if (listener != null) listener.onResourceLoadFail(ids, NoFill.MESSAGE); }); }
    public void showFromBid() {}
    public void clearVideoCache() {}
}
