// A stand-in for the TradPlus ads SDK (not served here): nothing loads, nothing is sent.
package com.tradplus.ads.open.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.open.TradPlusSdk;

public class TPSplash {
    private SplashAdListener listener;
    public TPSplash(Context context, String adUnitId) {}
    public void setAdListener(SplashAdListener l) { listener = l; }
    public void loadAd(ViewGroup container) {
        TradPlusSdk.noFill(() -> { if (listener != null) listener.onAdLoadFailed(TPAdError.noFill()); });
    }
    public void showAd() {}
    public void onDestroy() { listener = null; }
}
