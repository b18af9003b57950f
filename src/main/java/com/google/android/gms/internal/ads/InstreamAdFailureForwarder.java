/*
 * Fans one failure code out to two targets: the ad listener proxy first, then the instream load
 * callback if one was given. A RemoteException from the instream callback is logged and swallowed,
 * so a failing remote call never stops the proxy from receiving the code.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.instream.client.IInstreamAdLoadCallback;
import com.google.android.gms.ads.internal.util.client.zzk;
import com.google.android.gms.ads.nonagon.ad.event.zzd;

final class InstreamAdFailureForwarder implements zzd {
    private final zzaiq adListener;
    private final IInstreamAdLoadCallback instreamAdLoadCallback;

    InstreamAdFailureForwarder(zzaiq adListenerProxy, IInstreamAdLoadCallback iInstreamAdLoadCallback) {
        this.adListener = adListenerProxy;
        this.instreamAdLoadCallback = iInstreamAdLoadCallback;
    }

    public final void onAdFailedToLoad(int i) {
        zzaiq adListenerProxy = this.adListener;
        IInstreamAdLoadCallback iInstreamAdLoadCallback = this.instreamAdLoadCallback;
        adListenerProxy.onAdFailedToLoad(i);
        // A null callback skips the second delivery; the proxy is called in every case.
        if (iInstreamAdLoadCallback != null) {
            try {
                iInstreamAdLoadCallback.onInstreamAdFailedToLoad(i);
            } catch (RemoteException e) {
                zzk.zze("#007 Could not call remote method.", e);
            }
        }
    }
}
