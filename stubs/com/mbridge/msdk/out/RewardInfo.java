// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;
    public RewardInfo(boolean completeView) { this.completeView = completeView; }
    public boolean isCompleteView() { return completeView; }
}
