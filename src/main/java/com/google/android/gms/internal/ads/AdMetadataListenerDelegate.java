/*
 * Forwards metadata-change notifications to one replaceable zzbd listener, and does nothing while
 * none is set. Both methods lock the instance, so a swap of the listener cannot interleave with a
 * forward. A RemoteException from the listener goes to zzk.zze instead of reaching the caller.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzbd;
import com.google.android.gms.ads.internal.util.client.zzk;
import com.google.android.gms.ads.reward.AdMetadataListener;

public final class AdMetadataListenerDelegate extends AdMetadataListener {
    private zzbd clientListener;

    @Override
    public final synchronized void onAdMetadataChanged() {
        if (this.clientListener != null) {
            try {
                this.clientListener.onAdMetadataChanged();
            } catch (RemoteException e) {
                zzk.zze("#007 Could not call remote method.", e);
            }
        }
    }

    /**
     * Passing null makes later notifications no-ops. Only events that arrive after this call reach
     * the new listener.
     */
    public final synchronized void setClientListener(zzbd listener) {
        this.clientListener = listener;
    }
}
