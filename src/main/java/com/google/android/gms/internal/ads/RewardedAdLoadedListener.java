/*
 * Forwards ad load success and load failure to one replaceable zzj listener, and passes the
 * failure code through unchanged. The callbacks and the setter share the instance lock, so each
 * event sees either the old listener or the new one. While no listener is set, events are dropped,
 * and a RemoteException is caught and passed to zzk.zze.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.rewarded.client.zzj;
import com.google.android.gms.ads.internal.util.client.zzk;
import com.google.android.gms.ads.nonagon.ad.event.AdLoadedListener;
import com.google.android.gms.ads.nonagon.ad.event.zzd;

public final class RewardedAdLoadedListener implements AdLoadedListener, zzd {
    private zzj rewardedAdLoadListener;

    @Override
    public final synchronized void onAdFailedToLoad(int i) {
        if (this.rewardedAdLoadListener != null) {
            try {
                this.rewardedAdLoadListener.onRewardedAdFailedToLoad(i);
            } catch (RemoteException e) {
                zzk.zze("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final synchronized void onAdLoaded() {
        if (this.rewardedAdLoadListener != null) {
            try {
                this.rewardedAdLoadListener.onRewardedAdLoaded();
            } catch (RemoteException e) {
                zzk.zze("#007 Could not call remote method.", e);
            }
        }
    }

    /**
     * Can be set while a load is underway. Only events that arrive after this call reach the new
     * listener, and null silences both callbacks.
     */
    public final synchronized void setRewardedAdLoadListener(zzj listener) {
        this.rewardedAdLoadListener = listener;
    }
}
