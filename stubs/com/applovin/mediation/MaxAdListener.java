package com.applovin.mediation;

/**
 * A stand-in for AppLovin MAX's MaxAdListener (the SDK is not served here). The failure
 * callbacks come in the SDK's older form (an int code) and its newer one (a MaxError); the newer
 * one passes on to the older, so a listener overrides either.
 */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    default void onAdLoadFailed(String adUnitId, MaxError error) {
        onAdLoadFailed(adUnitId, error == null ? 0 : error.getCode());
    }

    default void onAdLoadFailed(String adUnitId, int errorCode) {
    }

    default void onAdDisplayFailed(MaxAd ad, MaxError error) {
        onAdDisplayFailed(ad, error == null ? 0 : error.getCode());
    }

    default void onAdDisplayFailed(MaxAd ad, int errorCode) {
    }
}
