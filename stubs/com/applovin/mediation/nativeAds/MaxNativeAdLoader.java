// A stand-in for AppLovin MAX (the SDK is not served here): nothing loads, nothing is sent.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import java.util.HashMap;
import java.util.Map;

/**
 * Native loads always fail with code 204 on the main thread, unlike AppLovin MAX, which fetches
 * native ads.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Map<String, String> extras = new HashMap<>();
    private MaxNativeAdListener nativeAdListener;
    private MaxAdRevenueListener revenueListener;
    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) { this.adUnitId = adUnitId; }
    public void setExtraParameter(String key, String value) { extras.put(key, value); }
    /**
     * The revenue listener is kept but never called, and setExtraParameter values are stored and
     * never sent.
     */
    public void setRevenueListener(MaxAdRevenueListener l) { revenueListener = l; }
    public MaxNativeAdListener getNativeAdListener() { return nativeAdListener; }
    public void setNativeAdListener(MaxNativeAdListener l) { nativeAdListener = l; }
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nativeAdListener != null) nativeAdListener.onNativeAdLoadFailed(adUnitId, new MaxError() {
                @Override public int getCode() { return NO_FILL; }
                @Override public String getMessage() { return "No fill"; }
            });
        });
    }
    /**
     * Always returns false and binds nothing to the view.
     */
    public boolean render(MaxNativeAdView view, MaxAd ad) { return false; }
    public void destroy(MaxAd ad) {}
    public void destroy() { nativeAdListener = null; revenueListener = null; }
}
