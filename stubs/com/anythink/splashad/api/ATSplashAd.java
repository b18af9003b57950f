// A stand-in for the TopOn (AnyThink) ads SDK (not served here): nothing loads, nothing is sent.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

/**
 * Splash loads always end in no fill here, while the TopOn SDK fetches and shows a real splash ad.
 */
public class ATSplashAd {
    private final ATSplashAdListener listener;
    /**
     * Ignores fetchTimeout and defaultConfig, so onAdLoadTimeout never fires, unlike the SDK,
     * which times out the fetch.
     */
    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchTimeout, String defaultConfig) {
        this.listener = listener;
    }
    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(false, null); }
    public boolean isAdReady() { return false; }
    public void loadAd() { ATSDK.noFill(() -> { if (listener != null) listener.onNoAdError(AdError.noFill()); }); }
    public void show(Activity activity, ViewGroup container) {}
}
