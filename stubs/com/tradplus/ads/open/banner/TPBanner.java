// A stand-in for the TradPlus ads SDK (not served here): nothing loads, nothing is sent.
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.widget.FrameLayout;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.open.TradPlusSdk;
import java.util.Map;

/**
 * Each load fails with no fill on the main thread, where the real TPBanner requests an ad.
 */
public class TPBanner extends FrameLayout {
    private BannerAdListener listener;
    private Map<String, Object> customParams;
    public TPBanner(Context context) { super(context); }
    public void setCustomParams(Map<String, Object> params) { customParams = params; }
    public void setAdListener(BannerAdListener l) { listener = l; }
    public void loadAd(String adUnitId) {
        TradPlusSdk.noFill(() -> { if (listener != null) listener.onAdLoadFailed(TPAdError.noFill()); });
    }
    public void onDestroy() { listener = null; }
}
