// A stand-in for the Pangle ads SDK (not served here): nothing loads, nothing is sent.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.PAGNoFill;
import java.util.Map;

public abstract class PAGAppOpenAd {
    public static void loadAd(String slotId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        PAGNoFill.post(() -> listener.onError(PAGNoFill.CODE, PAGNoFill.MESSAGE));
    }
    public abstract Map<String, Object> getMediaExtraInfo();
    public abstract void setAdInteractionListener(PAGAppOpenAdInteractionListener listener);
    public abstract void win(Double price);
    public abstract void loss(Double price, String reason, String winner);
    public abstract void show(Activity activity);
}
