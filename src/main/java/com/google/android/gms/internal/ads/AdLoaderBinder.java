/*
 * Starts ad-loader requests. Each load builds a fresh request component from the stored targeting
 * builder, wires the listener proxy and the instream failure forwarder into its event module, and
 * gives the resulting loader wrapper an AdLoaderCallback. On success that callback writes the
 * mediation adapter names back into the package-private fields under this object's lock, which is
 * why the getters are synchronized. Each load replaces the previous wrapper, so isLoading reflects
 * only the latest request.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.AdClickListener;
import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.IAdListener;
import com.google.android.gms.ads.internal.util.client.zzk;
import com.google.android.gms.ads.nonagon.AppComponent;
import com.google.android.gms.ads.nonagon.ad.common.AdLoaderAdWrapper;
import com.google.android.gms.ads.nonagon.ad.common.RequestEnvironmentModule;
import com.google.android.gms.ads.nonagon.ad.event.AdEventListener;
import com.google.android.gms.ads.nonagon.ad.event.AdImpressionListener;
import com.google.android.gms.ads.nonagon.ad.event.AdLoadedListener;
import com.google.android.gms.ads.nonagon.ad.event.EventModule;
import com.google.android.gms.ads.nonagon.ad.nativead.AdLoaderModule;
import com.google.android.gms.ads.nonagon.ad.nativead.AdLoaderRequestComponent;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdLoaderListeners;
import com.google.android.gms.ads.nonagon.transaction.Targeting;
import com.google.android.gms.ads.nonagon.util.zzc;

public final class AdLoaderBinder extends com.google.android.gms.ads.internal.client.zzae {
    private AdLoaderAdWrapper adLoaderAdWrapper;
    /**
     * One proxy acts as the loaded, impression, click and event listener for every request, and
     * the IAdListener it wraps is also passed to the AdLoaderModule.
     */
    private final zzaiq adListenerProxy = new zzaiq();
    private final AppComponent appComponent;
    private final Context context;
    /**
     * Wraps the proxy so that load failures also reach the instream load callback when one is
     * present.
     */
    private final com.google.android.gms.ads.nonagon.ad.event.zzd eventListener;
    /**
     * Cleared to null at the start of each load and written by AdLoaderCallback on success while
     * it holds this object's lock.
     */
    String mediationAdapterClassName;
    String mediationAdapterClassNameOrCustomEvent;
    private final NativeAdLoaderListeners nativeAdLoaderListeners;
    private final Targeting.zza targetingBuilder;

    public AdLoaderBinder(Context context, AppComponent appComponent, Targeting.zza targetingBuilder, NativeAdLoaderListeners nativeAdLoaderListeners, IAdListener iAdListener) {
        this.context = context;
        this.appComponent = appComponent;
        this.targetingBuilder = targetingBuilder;
        this.nativeAdLoaderListeners = nativeAdLoaderListeners;
        this.adListenerProxy.zzb(iAdListener);
        this.eventListener = new InstreamAdFailureForwarder(this.adListenerProxy, nativeAdLoaderListeners.getInstreamAdLoadCallback());
    }

    public final synchronized String getMediationAdapterClassName() {
        return this.mediationAdapterClassName;
    }

    public final synchronized String getMediationAdapterClassNameOrCustomEvent() {
        return this.mediationAdapterClassNameOrCustomEvent;
    }

    public final synchronized boolean isLoading() throws RemoteException {
        // Returns false before the first load, because no wrapper exists yet.
        if (this.adLoaderAdWrapper == null) {
            return false;
        }
        return this.adLoaderAdWrapper.isLoading();
    }

    public final void zza(AdRequestParcel adRequestParcel) {
        // Delegates with the int argument fixed at 1, which the targeting builder receives through
        // zzdm.
        zza(adRequestParcel, 1);
    }

    public final synchronized void zza(AdRequestParcel adRequestParcel, int i) {
        // Without an ad unit ID no request is built. Failure code 1 is posted to the UI executor
        // instead of being called inline, the same executor every other listener is registered
        // with below.
        if (this.targetingBuilder.zzacg() == null) {
            zzk.e("Ad unit ID should not be null for AdLoader.");
            this.appComponent.uiExecutor().execute(() -> this.eventListener.onAdFailedToLoad(1));
            return;
        }
        zzc.zze(this.context, adRequestParcel.isTestDevice);
        // Names from an earlier ad are cleared, so the getters return null until this request
        // succeeds.
        this.mediationAdapterClassName = null;
        this.mediationAdapterClassNameOrCustomEvent = null;
        // Targeting is built from the stored builder plus this request and the int argument.
        Targeting targeting = this.targetingBuilder.zzf(adRequestParcel).zzdm(i).zzach();
        // Each listener is paired with the UI executor. The app event listener comes from the
        // targeting, not from this binder.
        AdLoaderRequestComponent build = this.appComponent.newAdLoaderRequest().requestEnvironmentModule(new RequestEnvironmentModule.zza().zzbg(this.context).zza(targeting).zzyz()).eventModule(new com.google.android.gms.ads.nonagon.ad.event.EventModule.zza().zza((AdLoadedListener) this.adListenerProxy, this.appComponent.uiExecutor()).zza(this.eventListener, this.appComponent.uiExecutor()).zza((AdImpressionListener) this.adListenerProxy, this.appComponent.uiExecutor()).zza((AdClickListener) this.adListenerProxy, this.appComponent.uiExecutor()).zza((AdEventListener) this.adListenerProxy, this.appComponent.uiExecutor()).zza(targeting.iAppEventListener, this.appComponent.uiExecutor()).zzzc()).adLoaderModule(new AdLoaderModule(this.nativeAdLoaderListeners, this.adListenerProxy.zzabg())).build();
        // Asks the request's JS engine pool to ensure a size of 1 before loading begins.
        build.jsEnginePool().ensureSize(1);
        this.adLoaderAdWrapper = build.adLoaderAdWrapper();
        // Loading starts only once the callback is registered. The callback receives the component
        // so it can emit failures through this same request's emitter.
        this.adLoaderAdWrapper.registerCallbackAndStartLoading(new AdLoaderCallback(this, build));
    }
}
