// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String price;
    private final String bidToken;
    public BidResponsed(String price, String bidToken) { this.price = price; this.bidToken = bidToken; }
    public String getPrice() { return price; }
    public String getBidToken() { return bidToken; }
    public void sendWinNotice(Context context) {}
    public void sendLossNotice(Context context, BidLossCode code) {}
}
