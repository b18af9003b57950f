// A stand-in for Google Mobile Ads (the SDK is not served here): nothing loads, nothing is sent.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onAdLoaded();
    void onAdFailedToLoad(int errorCode);
    void onAdOpened();
    void onAdClosed();
    void onAdLeftApplication();
}
