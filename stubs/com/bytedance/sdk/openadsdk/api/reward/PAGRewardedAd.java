// A stand-in for the Pangle ads SDK (not served here): nothing loads, nothing is sent.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.PAGNoFill;
import java.util.Map;

public abstract class PAGRewardedAd {
    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        PAGNoFill.post(() -> listener.onError(PAGNoFill.CODE, PAGNoFill.MESSAGE));
    }
    public abstract Map<String, Object> getMediaExtraInfo();
    public abstract void setAdInteractionListener(PAGRewardedAdInteractionListener listener);
    public abstract void win(Double price);
    public abstract void loss(Double price, String reason, String winner);
    public abstract void show(Activity activity);
}
