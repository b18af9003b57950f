// A stand-in for the Pangle ads SDK (not served here): nothing loads, nothing is sent.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.PAGNoFill;
import java.util.Map;

/**
 * Every loadAd here ends in onError with PAGNoFill's code and message; the Pangle SDK requests an
 * ad instead.
 */
public abstract class PAGNativeAd {
    public static void loadAd(String slotId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        PAGNoFill.post(() -> listener.onError(PAGNoFill.CODE, PAGNoFill.MESSAGE));
    }
    public abstract Map<String, Object> getMediaExtraInfo();
    public abstract void setAdInteractionListener(PAGNativeAdInteractionListener listener);
    public abstract void win(Double price);
    public abstract void loss(Double price, String reason, String winner);
    public abstract PAGNativeAdData getNativeAdData();
    public abstract void registerViewForInteraction(android.view.ViewGroup container, java.util.List<android.view.View> clickViews, java.util.List<android.view.View> creativeViews, android.view.View dislikeView, PAGNativeAdInteractionListener listener);
}
