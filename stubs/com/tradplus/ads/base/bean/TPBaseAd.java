// A stand-in for the TradPlus ads SDK (not served here): nothing loads, nothing is sent.
package com.tradplus.ads.base.bean;

public class TPBaseAd {
}
