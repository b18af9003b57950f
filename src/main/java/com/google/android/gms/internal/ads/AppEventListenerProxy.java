/*
 * Relays app events, a pair of strings passed through unchanged, to one replaceable
 * IAppEventListener, and drops them while none is set. All three methods lock the instance, so the
 * getter returns the same reference the forwarder would use at that moment. A RemoteException from
 * the listener is caught and passed to zzk.zzd.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.internal.client.IAppEventListener;
import com.google.android.gms.ads.internal.util.client.zzk;

public final class AppEventListenerProxy implements AppEventListener {
    private IAppEventListener appEventListener;

    @Override
    public final synchronized void onAppEvent(String str, String str2) {
        if (this.appEventListener != null) {
            try {
                this.appEventListener.onAppEvent(str, str2);
            } catch (RemoteException e) {
                zzk.zzd("Remote Exception at onAppEvent.", e);
            }
        }
    }

    public final synchronized void setAppEventListener(IAppEventListener iAppEventListener) {
        this.appEventListener = iAppEventListener;
    }

    /**
     * Returns null until a listener is set. InterstitialAdManager exposes this value through
     * getIAppEventListener.
     */
    public final synchronized IAppEventListener getAppEventListener() {
        return this.appEventListener;
    }
}
