/*
 * Holds a replaceable remote click listener and forwards each click to it, logging instead of
 * throwing when the remote call fails. Both methods lock the instance, so a click never runs while
 * the listener is being swapped.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.AdClickListener;
import com.google.android.gms.ads.internal.client.IAdClickListener;
import com.google.android.gms.ads.internal.util.client.zzk;

public final class AdClickListenerProxy implements AdClickListener {
    private IAdClickListener adClickListener;

    public final synchronized void onAdClicked() {
        // Clicks that arrive before a listener is set, or after it is set to null, are dropped.
        if (this.adClickListener != null) {
            try {
                this.adClickListener.onAdClicked();
            } catch (RemoteException e) {
                zzk.zzd("Remote Exception at onAdClicked.", e);
            }
        }
    }

    public final synchronized void setAdClickListener(IAdClickListener iAdClickListener) {
        this.adClickListener = iAdClickListener;
    }
}
