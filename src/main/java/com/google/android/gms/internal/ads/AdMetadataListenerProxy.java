/*
 * Forwards metadata-change notifications to one replaceable IAdMetadataListener, and drops them
 * while none is set. The callback and the setter share the instance lock, so each notification
 * sees either the old listener or the new one, never a half-set state. A RemoteException is caught
 * and handed to zzk.zzd.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.IAdMetadataListener;
import com.google.android.gms.ads.internal.util.client.zzk;
import com.google.android.gms.ads.reward.AdMetadataListener;

public final class AdMetadataListenerProxy extends AdMetadataListener {
    private IAdMetadataListener adMetadataListener;

    @Override
    public final synchronized void onAdMetadataChanged() {
        if (this.adMetadataListener != null) {
            try {
                this.adMetadataListener.onAdMetadataChanged();
            } catch (RemoteException e) {
                zzk.zzd("Remote Exception at onAdMetadataChanged.", e);
            }
        }
    }

    /**
     * Null is accepted and turns later notifications into no-ops.
     */
    public final synchronized void setAdMetadataListener(IAdMetadataListener iAdMetadataListener) {
        this.adMetadataListener = iAdMetadataListener;
    }
}
