// A stand-in for the Chartboost Helium SDK (not served here): nothing loads, nothing is sent.
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.HeliumSdk;

public class HeliumRewardedAd {
    private final String placementName;
    private HeliumRewardedAdListener listener;
    public HeliumRewardedAd(String placementName, HeliumRewardedAdListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }
    public void load() {
        HeliumSdk.noFill(() -> { if (listener != null) listener.didCache(placementName, HeliumAdError.noFill()); });
    }
    public void show() {}
    public void clearLoaded() {}
    public void destroy() { listener = null; }
}
