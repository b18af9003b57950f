// A stand-in for the Chartboost Helium SDK (not served here): nothing loads, nothing is sent.
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.HeliumSdk;

public class HeliumInterstitialAd {
    private final String placementName;
    private HeliumInterstitialAdListener listener;
    public HeliumInterstitialAd(String placementName, HeliumInterstitialAdListener listener) {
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
