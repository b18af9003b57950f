/*
 * Adapts ad events and reward callbacks to two optional remote listeners. rewardedAdListener gets
 * open, close, show-failure and reward events. rewardedItemListener gets rewards together with two
 * extra strings. Every callback shares the instance lock with the setters and checks for null
 * first. It catches a RemoteException for each listener separately through zzk.zze, so a failing
 * listener neither throws to the caller nor stops the other from being called.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.reward.client.IRewardItem;
import com.google.android.gms.ads.internal.rewarded.client.zze;
import com.google.android.gms.ads.internal.rewarded.client.zzm;
import com.google.android.gms.ads.internal.rewarded.mediation.client.RewardItemProxy;
import com.google.android.gms.ads.internal.util.client.zzk;
import com.google.android.gms.ads.nonagon.ad.event.AdEventListener;
import com.google.android.gms.ads.nonagon.ad.event.zzg;

public final class RewardedAdEventListener implements AdEventListener, zzg {
    private zze rewardedAdListener;
    private zzm rewardedItemListener;

    @Override
    public final synchronized void onAdClosed() {
        if (this.rewardedAdListener != null) {
            try {
                this.rewardedAdListener.onRewardedAdClosed();
            } catch (RemoteException e) {
                zzk.zze("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final synchronized void onAdFailedToShow(int i) {
        if (this.rewardedAdListener != null) {
            try {
                // The int code is forwarded unchanged.
                this.rewardedAdListener.onRewardedAdFailedToShow(i);
            } catch (RemoteException e) {
                zzk.zze("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final synchronized void onAdLeftApplication() {
    }

    @Override
    public final synchronized void onAdOpened() {
        if (this.rewardedAdListener != null) {
            try {
                this.rewardedAdListener.onRewardedAdOpened();
            } catch (RemoteException e) {
                zzk.zze("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final synchronized void onRewarded(IRewardItem iRewardItem, String str, String str2) {
        if (this.rewardedAdListener != null) {
            try {
                // A new RewardItemProxy is built from the item's type and amount for each
                // listener, so the two listeners never share one object.
                this.rewardedAdListener.onUserEarnedReward(new RewardItemProxy(iRewardItem.getType(), iRewardItem.getAmount()));
            } catch (RemoteException e) {
                zzk.zze("#007 Could not call remote method.", e);
            }
        }
        // Runs even if the first listener failed, because that RemoteException was caught above.
        // Both strings pass through unchanged.
        if (this.rewardedItemListener != null) {
            try {
                this.rewardedItemListener.zza(new RewardItemProxy(iRewardItem.getType(), iRewardItem.getAmount()), str, str2);
            } catch (RemoteException e2) {
                zzk.zze("#007 Could not call remote method.", e2);
            }
        }
    }

    @Override
    public final synchronized void onRewardedVideoCompleted() {
    }

    @Override
    public final synchronized void onRewardedVideoStarted() {
    }

    /**
     * Null stops the open, close, show-failure and reward forwarding to this target.
     */
    public final synchronized void setRewardedAdListener(zze listener) {
        this.rewardedAdListener = listener;
    }

    /**
     * Null stops only the reward forwarding that carries the two strings.
     */
    public final synchronized void setRewardedItemListener(zzm listener) {
        this.rewardedItemListener = listener;
    }
}
