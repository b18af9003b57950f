// A stand-in for an ad SDK that is not served here: nothing loads, nothing is sent.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

/**
 * A stand-in for AppLovin MAX's MaxInterstitialAd (the SDK is not served here): a load never
 * fills, so the ad is never ready.
 */
public class MaxInterstitialAd {

    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public MaxInterstitialAd(String adUnitId, com.applovin.sdk.AppLovinSdk sdk, Activity activity) {
        this(adUnitId, activity);
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.report(listener, adUnitId);
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }

    public void destroy() {
        listener = null;
    }
}
