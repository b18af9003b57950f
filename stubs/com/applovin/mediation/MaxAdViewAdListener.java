// A stand-in for AppLovin MAX (the SDK is not served here): nothing loads, nothing is sent.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);
    void onAdCollapsed(MaxAd ad);
}
