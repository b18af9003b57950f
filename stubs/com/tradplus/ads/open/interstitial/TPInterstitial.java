// A stand-in for the TradPlus ads SDK (not served here): nothing loads, nothing is sent.
package com.tradplus.ads.open.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.open.TradPlusSdk;

public class TPInterstitial {
    private InterstitialAdListener listener;
    public TPInterstitial(Context context, String adUnitId) {}
    public void setAdListener(InterstitialAdListener l) { listener = l; }
    public void loadAd() {
        TradPlusSdk.noFill(() -> { if (listener != null) listener.onAdFailed(TPAdError.noFill()); });
    }
    public void showAd(Activity activity, String sceneId) {}
    public void onDestroy() { listener = null; }
}
