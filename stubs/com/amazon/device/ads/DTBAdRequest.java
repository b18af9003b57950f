// A stand-in for the Amazon Publisher Services SDK (not served here): no bids, nothing is sent.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    public void setSizes(DTBAdSize... sizes) {}
    /** There is no bid to be had: fails on the main thread. */
    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new AdError("no bid")));
    }
}
