// A stand-in for the Pangle ads SDK (not served here): nothing loads, nothing is sent.
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdLoadListener {
    void onAdLoaded(PAGInterstitialAd ad);
    void onError(int code, String message);
}
