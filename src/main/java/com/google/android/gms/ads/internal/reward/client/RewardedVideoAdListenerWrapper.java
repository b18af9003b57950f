/*
 * Adapts the binder-side rewarded video listener stub to the public RewardedVideoAdListener. Each
 * incoming callback is forwarded to whichever listener is held at that moment, and reward items
 * are wrapped in a RewardItemWrapper before they are delivered. The held listener can be replaced
 * or cleared at any time through the setter. Every callback checks for null first, so clearing the
 * listener silently drops all later events instead of failing.
 */
package com.google.android.gms.ads.internal.reward.client;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.internal.ads.zzzc;

@zzzc
public final class RewardedVideoAdListenerWrapper extends IRewardedVideoAdListener.Stub {

    /**
     * May be null; assigned by the constructor and by setRewardedVideoAdListener, and read once
     * per callback.
     */
    private RewardedVideoAdListener rewardedVideoAdListener;

    public RewardedVideoAdListenerWrapper(RewardedVideoAdListener rewardedVideoAdListener){
        this.rewardedVideoAdListener = rewardedVideoAdListener;
    }

    public final RewardedVideoAdListener getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }

    @Override
    public final void onRewarded(IRewardItem iRewardItem) {
        // The field is copied to a local so the null check and the call use the same reference,
        // even if the setter changes the field in between.
        RewardedVideoAdListener listener = this.rewardedVideoAdListener;
        if (listener != null) {
            // A new wrapper is built around the raw IRewardItem on every reward, so the listener
            // never sees the binder-side type.
            listener.onRewarded(new RewardItemWrapper(iRewardItem));
        }
    }

    @Override
    public final void onRewardedVideoAdClosed() {
        RewardedVideoAdListener listener = this.rewardedVideoAdListener;
        if (listener != null) {
            listener.onRewardedVideoAdClosed();
        }
    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int i) {
        RewardedVideoAdListener listener = this.rewardedVideoAdListener;
        if (listener != null) {
            // The error code is passed through unchanged.
            listener.onRewardedVideoAdFailedToLoad(i);
        }
    }

    @Override
    public final void onRewardedVideoAdLeftApplication() {
        RewardedVideoAdListener listener = this.rewardedVideoAdListener;
        if (listener != null) {
            listener.onRewardedVideoAdLeftApplication();
        }
    }

    @Override
    public final void onRewardedVideoAdLoaded() {
        RewardedVideoAdListener listener = this.rewardedVideoAdListener;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    @Override
    public final void onRewardedVideoAdOpened() {
        RewardedVideoAdListener listener = this.rewardedVideoAdListener;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
        }
    }

    @Override
    public final void onRewardedVideoCompleted() {
        RewardedVideoAdListener listener = this.rewardedVideoAdListener;
        if (listener != null) {
            listener.onRewardedVideoCompleted();
        }
    }

    @Override
    public final void onRewardedVideoStarted() {
        RewardedVideoAdListener listener = this.rewardedVideoAdListener;
        if (listener != null) {
            listener.onRewardedVideoStarted();
        }
    }

    /**
     * Passing null makes every later callback a no-op until a listener is set again.
     */
    public final void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        this.rewardedVideoAdListener = rewardedVideoAdListener;
    }
}
