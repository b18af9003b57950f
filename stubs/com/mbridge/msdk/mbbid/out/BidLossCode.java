// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.mbbid.out;

public final class BidLossCode {
    private final int code;
    private BidLossCode(int code) { this.code = code; }
    public static BidLossCode bidPriceNotHighest() { return new BidLossCode(102); }
    public int getCurrentCode() { return code; }
}
