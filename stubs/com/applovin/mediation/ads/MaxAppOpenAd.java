// A stand-in for AppLovin MAX (the SDK is not served here): nothing loads, nothing is sent.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;
import java.util.HashMap;
import java.util.Map;

/**
 * loadAd always reports no fill, isReady is always false and showAd does nothing, unlike the SDK.
 */
public class MaxAppOpenAd {
    private final String adUnitId;
    private final Map<String, Object> extras = new HashMap<>();
    private MaxAdListener listener;
    public MaxAppOpenAd(String adUnitId, AppLovinSdk sdk) { this.adUnitId = adUnitId; }
    public void setListener(MaxAdListener l) { listener = l; }
    public void setExtraParameter(String key, String value) { extras.put(key, value); }
    public void setLocalExtraParameter(String key, Object value) { extras.put(key, value); }
    public void loadAd() { NoFill.report(listener, adUnitId); }
    public boolean isReady() { return false; }
    public void showAd() {}
    public void destroy() { listener = null; }
}
