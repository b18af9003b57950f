// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) { ids = new MBridgeIds(placementId, unitId); }
    public void setRewardVideoListener(RewardVideoListener l) { listener = l; }
    public void loadFromBid(String token) { NoFill.post(() -> { if (listener != null) listener.onVideoLoadFail(ids, NoFill.MESSAGE); }); }
    public void showFromBid() {}
    public void clearVideoCache() {}
}
