// A stand-in for the TradPlus ads SDK (not served here): nothing loads, nothing is sent.
package com.tradplus.ads.open.reward;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.open.TradPlusSdk;

public class TPReward {
    private RewardAdListener listener;
    public TPReward(Context context, String adUnitId) {}
    public void setAdListener(RewardAdListener l) { listener = l; }
    public void loadAd() {
        TradPlusSdk.noFill(() -> { if (listener != null) listener.onAdFailed(TPAdError.noFill()); });
    }
    public void showAd(Activity activity, String sceneId) {}
    public void onDestroy() { listener = null; }
}
