// A stand-in for the Pangle ads SDK (not served here): nothing loads, nothing is sent.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdInteractionListener {
    void onAdShowed();
    void onAdClicked();
    void onAdDismissed();
    void onUserEarnedReward(PAGRewardItem item);
    void onUserEarnedRewardFail(int code, String msg);
}
