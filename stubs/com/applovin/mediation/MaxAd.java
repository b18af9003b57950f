package com.applovin.mediation;

/**
 * A stand-in for AppLovin MAX's MaxAd (the SDK is not served here).
 */
public interface MaxAd {
    String getAdUnitId();

    double getRevenue();

    String getNetworkName();
}
