// A stand-in for the TradPlus ads SDK (not served here): nothing loads, nothing is sent.
package com.tradplus.ads.base.bean;

/** What a filled ad tells: e is its eCPM, c the network's name (the callers' field names). */
public class TPAdInfo {
    public String e;
    public String c;
}
