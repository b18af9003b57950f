package com.applovin.mediation;

/**
 * A stand-in for AppLovin MAX's MaxReward (the SDK is not served here).
 */
public interface MaxReward {
    String getLabel();

    int getAmount();
}
