// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.mbbid.out;

import com.mbridge.msdk.out.NoFill;

/** Asks for a bid; there is none to be had, so every bid fails. */
public class BidManager {
    private BidListennning bidListener;
    public BidManager(BannerBidRequestParams params) {}
    public BidManager(String placementId, String unitId) {}
    public BidListennning getBidListener() { return bidListener; }
    public void setBidListener(BidListennning l) { bidListener = l; }
    public void bid() { NoFill.post(() -> { if (bidListener != null) bidListener.onFailed("no bid"); }); }
}
