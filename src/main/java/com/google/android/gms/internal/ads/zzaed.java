/*
 * Runnable that calls destroy on a zzaec and logs a RemoteException instead of letting it escape
 * run. Other exceptions still propagate to the caller.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

final class zzaed implements Runnable {
    private final zzaec zzfhq;

    zzaed(zzaec destroyer) {
        this.zzfhq = destroyer;
    }

    @Override
    public final void run() {
        zzaec destroyer = this.zzfhq;
        try {
            destroyer.destroy();
        } catch (RemoteException e) {
            com.google.android.gms.ads.internal.util.client.zzk.zze("#007 Could not call remote method.", e);
        }
    }
}
