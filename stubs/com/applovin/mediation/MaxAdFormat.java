// A stand-in for AppLovin MAX (the SDK is not served here): nothing loads, nothing is sent.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", 728, 90);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0, 0);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0, 0);
    public static final MaxAdFormat REWARDED_INTERSTITIAL = new MaxAdFormat("REWARDED_INTER", 0, 0);
    private final String label;
    private final AppLovinSdkUtils.Size size;
    private MaxAdFormat(String label, int w, int h) { this.label = label; this.size = new AppLovinSdkUtils.Size(w, h); }
    public String getLabel() { return label; }
    public AppLovinSdkUtils.Size getSize() { return size; }
}
