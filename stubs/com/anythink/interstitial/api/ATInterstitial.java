// A stand-in for the TopOn (AnyThink) ads SDK (not served here): nothing loads, nothing is sent.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private ATInterstitialListener listener;
    public ATInterstitial(Context context, String placementId) {}
    public void setAdListener(ATInterstitialListener l) { listener = l; }
    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(false, null); }
    public void load() { ATSDK.noFill(() -> { if (listener != null) listener.onInterstitialAdLoadFail(AdError.noFill()); }); }
    public void show(Activity activity) {}
}
