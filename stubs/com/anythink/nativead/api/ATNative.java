// A stand-in for the TopOn (AnyThink) ads SDK (not served here): nothing loads, nothing is sent.
package com.anythink.nativead.api;

import android.content.Context;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATNative {
    private ATNativeNetworkListener listener;
    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) { this.listener = listener; }
    public void setAdListener(ATNativeNetworkListener l) { listener = l; }
    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(false, null); }
    public NativeAd getNativeAd() { return null; }
    public void makeAdRequest() { ATSDK.noFill(() -> { if (listener != null) listener.onNativeAdLoadFail(AdError.noFill()); }); }
}
