package com.applovin.mediation;

/**
 * A stand-in for AppLovin MAX's MaxRewardedAdListener (the SDK is not served here).
 */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
