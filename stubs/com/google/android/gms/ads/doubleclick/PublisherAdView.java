// A stand-in for Google Mobile Ads (the SDK is not served here): nothing loads, nothing is sent.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NoFill;

public class PublisherAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;
    public PublisherAdView(Context context) { super(context); }
    public void setAdUnitId(String id) { adUnitId = id; }
    public void setAdSizes(AdSize... sizes) { adSizes = sizes; }
    public void setAdListener(AdListener l) { adListener = l; }
    /**
     * Each load fails with no fill on the main thread, while the SDK requests an ad that may fill.
     */
    public void loadAd(PublisherAdRequest request) {
        NoFill.post(() -> { if (adListener != null) adListener.onAdFailedToLoad(NoFill.error()); });
    }
    public void destroy() { adListener = null; }
}
