// A stand-in for Google Mobile Ads (the SDK is not served here): nothing loads, nothing is sent.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    public AdView(Context context) { super(context); }
    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String id) { adUnitId = id; }
    public AdSize getAdSize() { return adSize; }
    public void setAdSize(AdSize size) { adSize = size; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener l) { adListener = l; }
    public ResponseInfo getResponseInfo() { return null; }
    /**
     * Every load ends in no fill on the main thread, while the SDK requests an ad that may fill.
     */
    public void loadAd(AdRequest request) {
        NoFill.post(() -> { if (adListener != null) adListener.onAdFailedToLoad(NoFill.error()); });
    }
    public void pause() {}
    public void resume() {}
    public void destroy() { adListener = null; }
}
