/*
 * Manages one interstitial ad behind the IAdManager binder interface. It gathers targeting
 * options, starts at most one load at a time, keeps the loaded ad, and forwards show and lifecycle
 * calls to it. loadAd builds an InterstitialRequestComponent whose event module routes ad events
 * through the listener proxies on the UI executor, then attaches an InterstitialLoadCallback to
 * the load future. That callback locks this manager, clears the pending future and, on success,
 * stores the ad in interstitialAd2. Most setters and all lifecycle calls first assert the main
 * thread through Preconditions.checkMainThread.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.internal.client.AdClickListener;
import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.client.IAdClickListener;
import com.google.android.gms.ads.internal.client.IAdListener;
import com.google.android.gms.ads.internal.client.IAdManager;
import com.google.android.gms.ads.internal.client.IAdMetadataListener;
import com.google.android.gms.ads.internal.client.IAppEventListener;
import com.google.android.gms.ads.internal.client.ICorrelationIdProvider;
import com.google.android.gms.ads.internal.client.IVideoController;
import com.google.android.gms.ads.internal.client.IconAdOptionsParcel;
import com.google.android.gms.ads.internal.client.VideoOptionsParcel;
import com.google.android.gms.ads.internal.customrenderedad.client.IOnCustomRenderedAdLoadedListener;
import com.google.android.gms.ads.internal.purchase.client.IInAppPurchaseListener;
import com.google.android.gms.ads.internal.purchase.client.IPlayStorePurchaseListener;
import com.google.android.gms.ads.internal.reward.client.IRewardedVideoAdListener;
import com.google.android.gms.ads.internal.util.future.ListenableFuture;
import com.google.android.gms.ads.internal.util.future.zzf;
import com.google.android.gms.ads.nonagon.AppComponent;
import com.google.android.gms.ads.nonagon.ad.common.RequestEnvironmentModule;
import com.google.android.gms.ads.nonagon.ad.event.AdEventListener;
import com.google.android.gms.ads.nonagon.ad.event.AdLoadedListener;
import com.google.android.gms.ads.nonagon.ad.event.EventModule;
import com.google.android.gms.ads.nonagon.ad.event.zzd;
import com.google.android.gms.ads.nonagon.ad.interstitial.InterstitialAd;
import com.google.android.gms.ads.nonagon.ad.interstitial.InterstitialRequestComponent;
import com.google.android.gms.ads.nonagon.render.customrendered.CustomRenderingRequestModule;
import com.google.android.gms.ads.nonagon.transaction.Targeting;
import com.google.android.gms.ads.nonagon.util.zzc;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.concurrent.Executor;

public final class InterstitialAdManager extends IAdManager.zza {
    /**
     * The same proxy instance is registered on every load for ad events, load results and clicks,
     * so setAdListener takes effect without a reload.
     */
    private final zzaiq adListenerProxy;
    private final AppComponent appComponent;
    private final AppEventListenerProxy appEventListenerProxy;
    private final Context context;
    private IOnCustomRenderedAdLoadedListener customRenderedAdLoadedListener;
    /**
     * The pending load. It is non-null only from the point loadAd starts a request until
     * InterstitialLoadCallback clears it. isLoading and the loadAd guard both read it.
     */
    ListenableFuture<InterstitialAd> interstitialAd;
    /**
     * The last ad that loaded successfully, set by InterstitialLoadCallback.onSuccess and reset to
     * null when a new load begins. show, pause, resume and destroy all act on it.
     */
    InterstitialAd interstitialAd2;
    /**
     * Read only when showInterstitial runs, so changing it after a load still affects the next
     * show.
     */
    private boolean immersiveMode;
    private final Executor executor;
    /**
     * Added to the event module before adListenerProxy on each load, so it receives the same event
     * kinds.
     */
    private final zzaiw rewardedVideoAdListenerProxy;
    /**
     * Holds the size, unit id, correlation provider, manual impression flag and video options.
     * loadAd adds the request and builds the Targeting from it.
     */
    private final Targeting.zza targetingBuilder;

    public InterstitialAdManager(AppComponent appComponent, Context context, AdSizeParcel adSizeParcel, String adUnitId) {
        this.adListenerProxy = new zzaiq();
        this.appEventListenerProxy = new AppEventListenerProxy();
        this.rewardedVideoAdListenerProxy = new zzaiw();
        this.targetingBuilder = new Targeting.zza();
        this.immersiveMode = false;
        this.appComponent = appComponent;
        // Size and unit id are fixed here. getAdUnitId later reads its value from this same
        // builder.
        this.targetingBuilder.zza(adSizeParcel).zzea(adUnitId);
        // Load callbacks run on the app component's UI executor.
        this.executor = appComponent.uiExecutor();
        this.context = context;
    }

    /**
     * True only while a loaded ad is held and is not closed. A closed ad counts as unavailable,
     * which lets loadAd start again.
     */
    private final synchronized boolean isInterstitialAvailable() {
        return (this.interstitialAd2 == null || this.interstitialAd2.isClosed()) ? false : true;
    }

    @Override
    public final synchronized void destroy() {
        Preconditions.checkMainThread("destroy must be called on the main UI thread.");
        // Before any load succeeds there is nothing to destroy. The held ad is not cleared here.
        if (this.interstitialAd2 != null) {
            this.interstitialAd2.adLifecycleEmitter().onDestroy(null);
        }
    }

    @Override
    public final Bundle getAdMetadata() {
        Preconditions.checkMainThread("getAdMetadata must be called on the main UI thread.");
        // Returns a new, empty Bundle on every call.
        return new Bundle();
    }

    @Override
    public final synchronized String getAdUnitId() {
        return this.targetingBuilder.zzacg();
    }

    @Override
    public final IAdListener getIAdListener() {
        return this.adListenerProxy.zzabg();
    }

    @Override
    public final IAppEventListener getIAppEventListener() {
        return this.appEventListenerProxy.getAppEventListener();
    }

    @Override
    public final synchronized String getMediationAdapterClassName() {
        return this.interstitialAd2 == null ? null : this.interstitialAd2.getMediationAdapterClassName();
    }

    @Override
    public final synchronized String getMediationAdapterClassNameOrCustomEvent() {
        return this.interstitialAd2 == null ? null : this.interstitialAd2.getMediationAdapterClassNameOrCustomEvent();
    }

    @Override
    public final synchronized boolean isLoading() {
        // Returns false once the callback has nulled the field, whether the load succeeded or
        // failed.
        return (this.interstitialAd == null || this.interstitialAd.isDone()) ? false : true;
    }

    @Override
    public final synchronized boolean isReady() {
        Preconditions.checkMainThread("isLoaded must be called on the main UI thread.");
        return isInterstitialAvailable();
    }

    @Override
    public final synchronized boolean loadAd(AdRequestParcel adRequestParcel) {
        Preconditions.checkMainThread("loadAd must be called on the main UI thread.");
        // A new load only starts when nothing is loading and no unclosed ad is held
        if (this.interstitialAd == null && !isInterstitialAvailable()) {
            zzc.zze(this.context, adRequestParcel.isTestDevice);
            // Drops the previous, closed ad. Until the new load succeeds, isReady returns false
            // and show and lifecycle calls do nothing.
            this.interstitialAd2 = null;
            // The request is merged into the shared builder, so options set earlier carry into
            // this request and into later ones.
            Targeting targeting = this.targetingBuilder.zzf(adRequestParcel).zzach();
            EventModule.zza eventModuleBuilder = new EventModule.zza();
            if (this.rewardedVideoAdListenerProxy != null) {
                eventModuleBuilder.zza((AdEventListener) this.rewardedVideoAdListenerProxy, this.appComponent.uiExecutor()).zza((AdLoadedListener) this.rewardedVideoAdListenerProxy, this.appComponent.uiExecutor()).zza((zzd) this.rewardedVideoAdListenerProxy, this.appComponent.uiExecutor());
            }
            // Every listener is bound to the UI executor. The custom rendering module captures the
            // listener current at this moment, so a later setOnCustomRenderedAdLoadedListener only
            // affects later loads.
            InterstitialRequestComponent build = this.appComponent.newInterstitialRequest().requestEnvironmentModule(new RequestEnvironmentModule.zza().zzbg(this.context).zza(targeting).zzyz()).eventModule(eventModuleBuilder.zza((AdEventListener) this.adListenerProxy, this.appComponent.uiExecutor()).zza((AdLoadedListener) this.adListenerProxy, this.appComponent.uiExecutor()).zza((zzd) this.adListenerProxy, this.appComponent.uiExecutor()).zza((AdClickListener) this.adListenerProxy, this.appComponent.uiExecutor()).zza(this.appEventListenerProxy, this.appComponent.uiExecutor()).zzzc()).customRenderingModule(new CustomRenderingRequestModule(this.customRenderedAdLoadedListener)).build();
            // Stored before the callback is attached, so isLoading reports true and further loadAd
            // calls return false until the callback clears it.
            this.interstitialAd = build.ad();
            // The callback locks this manager before it writes the fields, so its writes cannot
            // interleave with this synchronized method.
            zzf.zza(this.interstitialAd, new InterstitialLoadCallback(this, build), this.executor);
            return true;
        }
        // Example: while a future is still pending, or an unclosed ad is held, the request is
        // ignored and no state changes.
        return false;
    }

    @Override
    public final synchronized void pause() {
        Preconditions.checkMainThread("pause must be called on the main UI thread.");
        if (this.interstitialAd2 != null) {
            this.interstitialAd2.adLifecycleEmitter().onPause(null);
        }
    }

    @Override
    public final synchronized void resume() {
        Preconditions.checkMainThread("resume must be called on the main UI thread.");
        if (this.interstitialAd2 != null) {
            this.interstitialAd2.adLifecycleEmitter().onResume(null);
        }
    }

    @Override
    public final void setAdListener(IAdListener iAdListener) {
        Preconditions.checkMainThread("setAdListener must be called on the main UI thread.");
        // Takes effect for a load already in progress as well, because the proxy itself, not its
        // target, was registered.
        this.adListenerProxy.zzb(iAdListener);
    }

    @Override
    public final void setAdMetadataListener(IAdMetadataListener iAdMetadataListener) {
        Preconditions.checkMainThread("setAdMetadataListener must be called on the main UI thread.");
    }

    @Override
    public final void setAppEventListener(IAppEventListener iAppEventListener) {
        Preconditions.checkMainThread("setAppEventListener must be called on the main UI thread.");
        // The proxy instance is wired into every load's event module, so no reload is needed.
        this.appEventListenerProxy.setAppEventListener(iAppEventListener);
    }

    @Override
    public final synchronized void setCorrelationIdProvider(ICorrelationIdProvider iCorrelationIdProvider) {
        Preconditions.checkMainThread("setCorrelationIdProvider must be called on the main UI thread");
        // Stored in the targeting builder, so it affects only requests built after this call.
        this.targetingBuilder.zzc(iCorrelationIdProvider);
    }

    @Override
    public final synchronized void setImmersiveMode(boolean z) {
        Preconditions.checkMainThread("setImmersiveMode must be called on the main UI thread.");
        this.immersiveMode = z;
    }

    @Override
    public final synchronized void setManualImpressionsEnabled(boolean z) {
        Preconditions.checkMainThread("setManualImpressionsEnabled must be called from the main thread.");
        // Like the other builder setters, this applies from the next loadAd onward.
        this.targetingBuilder.zzah(z);
    }

    @Override
    public final synchronized void setOnCustomRenderedAdLoadedListener(IOnCustomRenderedAdLoadedListener iOnCustomRenderedAdLoadedListener) {
        Preconditions.checkMainThread("setOnCustomRenderedAdLoadedListener must be called on the main UI thread.");
        this.customRenderedAdLoadedListener = iOnCustomRenderedAdLoadedListener;
    }

    @Override
    public final void setRewardedVideoAdListener(IRewardedVideoAdListener iRewardedVideoAdListener) {
        // Reaches ads that are loading or already loaded, since this proxy is registered on every
        // load.
        this.rewardedVideoAdListenerProxy.zza(iRewardedVideoAdListener);
    }

    @Override
    public final void pingManualTrackingUrls() {
    }

    @Override
    public final void setAdClickListener(IAdClickListener iAdClickListener) {
    }

    @Override
    public final IObjectWrapper getAdFrame() {
        return null;
    }

    @Override
    public final AdSizeParcel getAdSize() {
        return null;
    }

    @Override
    public final IVideoController getVideoController() {
        return null;
    }

    @Override
    public final void setAdSize(AdSizeParcel adSizeParcel) {
    }

    @Override
    public final void setIconAdOptions(IconAdOptionsParcel iconAdOptionsParcel) {
    }

    @Override
    public final void setInAppPurchaseListener(IInAppPurchaseListener iInAppPurchaseListener) {
    }

    @Override
    public final void setPlayStorePurchaseParams(IPlayStorePurchaseListener iPlayStorePurchaseListener, String str) {
    }

    @Override
    public final void setRewardedCustomData(String str) {
    }

    @Override
    public final void setUserId(String str) {
    }

    @Override
    public final void stopLoading() {
    }

    @Override
    public final synchronized void setVideoOptions(VideoOptionsParcel videoOptionsParcel) {
        // The options join the Targeting of the next loadAd. The current ad is not affected.
        this.targetingBuilder.zza(videoOptionsParcel);
    }

    @Override
    public final synchronized void showInterstitial() {
        Preconditions.checkMainThread("showInterstitial must be called on the main UI thread.");
        // Showing needs a loaded ad that reports canShow. Otherwise the call is ignored without
        // notice, including before any load.
        if (this.interstitialAd2 != null && this.interstitialAd2.canShow()) {
            this.interstitialAd2.show(this.immersiveMode);
        }
    }
}
