package com.facebook.ads;

/**
 * A stand-in for Facebook Audience Network's InterstitialAdListener (the SDK is not served here).
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
