// A stand-in for the TradPlus ads SDK (not served here): nothing loads, nothing is sent.
package com.tradplus.ads.open.banner;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface BannerAdListener {
    void onAdLoaded(TPAdInfo info);
    void onAdLoadFailed(TPAdError error);
    void onAdClicked(TPAdInfo info);
    void onAdClosed(TPAdInfo info);
    void onAdImpression(TPAdInfo info);
    void onBannerRefreshed();
    void onAdShowFailed(TPAdError error, TPAdInfo info);
}
