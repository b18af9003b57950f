// A stand-in for the TradPlus ads SDK (not served here): nothing loads, nothing is sent.
package com.tradplus.ads.open.reward;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;

public interface RewardAdListener {
    void onAdLoaded(TPAdInfo info);
    void onAdFailed(TPAdError error);
    void onAdClicked(TPAdInfo info);
    void onAdVideoError(TPAdInfo info, TPAdError error);
    void onAdVideoStart(TPAdInfo info);
    void onAdImpression(TPAdInfo info);
    void onAdVideoEnd(TPAdInfo info);
    void onAdClosed(TPAdInfo info);
    void onAdReward(TPAdInfo info);
}
