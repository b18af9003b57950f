/*
 * Receives the result of one ad-loader request. On failure it converts the throwable into an error
 * code, emits it through that request's failure emitter, then reports the throwable. On success it
 * stores the ad's mediation adapter names on the binder and signals the load, all under the
 * binder's lock.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.util.future.FutureCallback;
import com.google.android.gms.ads.nonagon.ad.common.Ad;
import com.google.android.gms.ads.nonagon.ad.nativead.AdLoaderRequestComponent;
import com.google.android.gms.ads.nonagon.load.zza;
import com.google.android.gms.ads.nonagon.util.zzc;

final class AdLoaderCallback implements FutureCallback {
    private final AdLoaderBinder adLoader;
    private final AdLoaderRequestComponent component;

    AdLoaderCallback(AdLoaderBinder adLoaderBinder, AdLoaderRequestComponent adLoaderRequestComponent) {
        this.adLoader = adLoaderBinder;
        this.component = adLoaderRequestComponent;
    }

    public final void onFailure(Throwable th) {
        this.component.adFailedToLoadEventEmitter().onAdFailedToLoad(zza.zzd(th));
        zzc.zzc(th, "AdLoaderShim.onFailure");
    }

    public final void onSuccess(Object obj) {
        Ad ad = (Ad) obj;
        // Locking the binder keeps these writes ordered with its synchronized getters and with a
        // new load that clears the same fields.
        synchronized (this.adLoader) {
            this.adLoader.mediationAdapterClassName = ad.getMediationAdapterClassName();
            this.adLoader.mediationAdapterClassNameOrCustomEvent = ad.getMediationAdapterClassNameOrCustomEvent();
            ad.notifyAdLoad();
        }
    }
}
