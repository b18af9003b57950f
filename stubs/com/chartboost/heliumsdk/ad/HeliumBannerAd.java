// A stand-in for the Chartboost Helium SDK (not served here): nothing loads, nothing is sent.
package com.chartboost.heliumsdk.ad;

import android.content.Context;
import android.widget.FrameLayout;
import com.chartboost.heliumsdk.HeliumSdk;

/**
 * load always reports didCache with a no-fill error on the main thread, where Helium would request
 * a banner.
 */
public class HeliumBannerAd extends FrameLayout {
    public enum HeliumBannerSize { STANDARD, MEDIUM, LEADERBOARD }
    private final String placementName;
    private HeliumBannerAdListener listener;
    public HeliumBannerAd(Context context, String placementName, HeliumBannerSize size, HeliumBannerAdListener listener) {
        super(context);
        this.placementName = placementName;
        this.listener = listener;
    }
    public void load() {
        HeliumSdk.noFill(() -> { if (listener != null) listener.didCache(placementName, HeliumAdError.noFill()); });
    }
    public void clearAd() {}
    public void destroy() { listener = null; }
}
