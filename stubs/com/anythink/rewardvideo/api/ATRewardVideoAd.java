// A stand-in for the TopOn (AnyThink) ads SDK (not served here): nothing loads, nothing is sent.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private ATRewardVideoListener listener;
    public ATRewardVideoAd(Context context, String placementId) {}
    public void setAdListener(ATRewardVideoListener l) { listener = l; }
    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(false, null); }
    public void load() { ATSDK.noFill(() -> { if (listener != null) listener.onRewardedVideoAdFailed(AdError.noFill()); }); }
    public void show(Activity activity) {}
}
