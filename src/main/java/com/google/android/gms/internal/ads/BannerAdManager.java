/*
 * Manages one banner slot: a FrameLayout that hosts whichever BannerAd loaded last, plus a
 * targeting builder holding the size, options and request set through the setters. loadAd builds a
 * request component from that builder and the listener proxies, keeps the pending future, and
 * hands the result to BannerAdCallback, which swaps the view and schedules a refresh. The refresh
 * hook zzzb reloads from the builder only if the frame's parent passes a check, and otherwise
 * schedules another refresh with 60. The fields bannerAd, bannerAdFuture, adFrame and
 * refreshEventEmitter are package-private and shared with the callback under this object's lock.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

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
import com.google.android.gms.ads.internal.zzn;
import com.google.android.gms.ads.nonagon.AppComponent;
import com.google.android.gms.ads.nonagon.ad.banner.AdFrameModule;
import com.google.android.gms.ads.nonagon.ad.banner.BannerAd;
import com.google.android.gms.ads.nonagon.ad.banner.BannerRequestComponent;
import com.google.android.gms.ads.nonagon.ad.banner.RefreshModule;
import com.google.android.gms.ads.nonagon.ad.common.RequestEnvironmentModule;
import com.google.android.gms.ads.nonagon.ad.event.AdEventListener;
import com.google.android.gms.ads.nonagon.ad.event.AdLoadedListener;
import com.google.android.gms.ads.nonagon.ad.event.AdRefreshEventEmitter;
import com.google.android.gms.ads.nonagon.ad.event.EventModule;
import com.google.android.gms.ads.nonagon.ad.nativead.AdLoaderModule;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdLoaderListeners;
import com.google.android.gms.ads.nonagon.render.customrendered.CustomRenderingRequestModule;
import com.google.android.gms.ads.nonagon.transaction.Targeting;
import com.google.android.gms.ads.nonagon.util.zzc;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.Collections;

@zzzc
public final class BannerAdManager extends IAdManager.zza implements com.google.android.gms.ads.nonagon.ad.event.zzal {
    /**
     * The ad currently shown in the frame, or null before the first success. BannerAdCallback
     * replaces it and destroys the old one.
     */
    BannerAd bannerAd;
    /**
     * Non-null only while a request is pending. loadAd refuses to start another until the callback
     * resets this to null.
     */
    ListenableFuture<BannerAd> bannerAdFuture;
    /**
     * Final and created once, so the wrapper returned by getAdFrame refers to the same view across
     * every refresh.
     */
    final ViewGroup adFrame;
    /**
     * Registered for every request as the click, event, loaded and failure listener.
     */
    private final zzaiq adListenerProxy = new zzaiq();
    /**
     * A separate click target, so a caller-supplied IAdClickListener receives clicks alongside the
     * ad listener.
     */
    private final AdClickListenerProxy adClickListenerProxy = new AdClickListenerProxy();
    private final AppComponent appComponent;
    private final zzais appEventListenerProxy = new zzais();
    private final Context context;
    /**
     * Read only when a request is built, so changing it affects later loads only.
     */
    private IOnCustomRenderedAdLoadedListener onCustomRenderedAdLoadedListener;
    /**
     * The constructor registers this manager with it, paired with the UI executor. Both the
     * callback and zzzb schedule refreshes through it.
     */
    final AdRefreshEventEmitter refreshEventEmitter;
    private final Targeting.zza targetingBuilder = new Targeting.zza();

    /**
     * The size and string are set on the targeting builder here, so getAdSize answers from the
     * builder before any ad has loaded.
     */
    public BannerAdManager(AppComponent appComponent, Context context, AdSizeParcel adSizeParcel, String str) {
        this.adFrame = new FrameLayout(context);
        this.appComponent = appComponent;
        this.context = context;
        this.targetingBuilder.zza(adSizeParcel).zzea(str);
        this.refreshEventEmitter = appComponent.adRefreshEventEmitter();
        this.refreshEventEmitter.zza(this, this.appComponent.uiExecutor());
    }

    /**
     * Builds a fresh component for each load from the given targeting. The ad listener proxy is
     * registered under four listener types, and the click proxy and app event proxy once each, all
     * on the UI executor. Native listeners are the empty constant with no ad listener. The refresh
     * emitter and ad frame are passed in so the new ad renders into, and schedules refreshes
     * through, the objects this manager already holds.
     */
    private final synchronized BannerRequestComponent buildBannerRequest(Targeting targeting) {
        return this.appComponent.newBannerRequest().requestEnvironmentModule(new RequestEnvironmentModule.zza().zzbg(this.context).zza(targeting).zzyz()).eventModule(new com.google.android.gms.ads.nonagon.ad.event.EventModule.zza().zza((AdClickListener) this.adListenerProxy, this.appComponent.uiExecutor()).zza(this.adClickListenerProxy, this.appComponent.uiExecutor()).zza((AdEventListener) this.adListenerProxy, this.appComponent.uiExecutor()).zza((AdLoadedListener) this.adListenerProxy, this.appComponent.uiExecutor()).zza((com.google.android.gms.ads.nonagon.ad.event.zzd) this.adListenerProxy, this.appComponent.uiExecutor()).zza(this.appEventListenerProxy, this.appComponent.uiExecutor()).zzzc()).customRenderingModule(new CustomRenderingRequestModule(this.onCustomRenderedAdLoadedListener)).adLoaderModule(new AdLoaderModule(NativeAdLoaderListeners.EMPTY_LISTENER, null)).refreshModule(new RefreshModule(this.refreshEventEmitter)).adFrameModule(new AdFrameModule(this.adFrame)).build();
    }

    /**
     * Does nothing before the first successful load.
     */
    public final synchronized void destroy() {
        Preconditions.checkMainThread("destroy must be called on the main UI thread.");
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
    }

    public final IObjectWrapper getAdFrame() {
        Preconditions.checkMainThread("destroy must be called on the main UI thread.");
        return ObjectWrapper.wrap(this.adFrame);
    }

    public final Bundle getAdMetadata() {
        Preconditions.checkMainThread("getAdMetadata must be called on the main UI thread.");
        // Always returns an empty bundle. setAdMetadataListener below likewise stores nothing.
        return new Bundle();
    }

    public final synchronized AdSizeParcel getAdSize() {
        Preconditions.checkMainThread("getAdSize must be called on the main UI thread.");
        // Once an ad has loaded, the reported size is built from that ad's container size rather
        // than from the requested size.
        if (this.bannerAd != null) {
            return com.google.android.gms.ads.nonagon.util.zza.zza(this.context, Collections.singletonList(this.bannerAd.getContainerAdSize()));
        }
        return this.targetingBuilder.getAdSize();
    }

    public final synchronized String getAdUnitId() {
        return this.targetingBuilder.zzacg();
    }

    public final IAdListener getIAdListener() {
        return this.adListenerProxy.zzabg();
    }

    public final IAppEventListener getIAppEventListener() {
        return this.appEventListenerProxy.zzabh();
    }

    public final synchronized String getMediationAdapterClassName() {
        if (this.bannerAd == null) {
            return null;
        }
        return this.bannerAd.getMediationAdapterClassName();
    }

    public final synchronized String getMediationAdapterClassNameOrCustomEvent() {
        if (this.bannerAd == null) {
            return null;
        }
        return this.bannerAd.getMediationAdapterClassNameOrCustomEvent();
    }

    public final synchronized IVideoController getVideoController() {
        Preconditions.checkMainThread("getVideoController must be called from the main thread.");
        // Returns null before the first successful load.
        return this.bannerAd != null ? this.bannerAd.getVideoController() : null;
    }

    public final synchronized boolean isLoading() {
        // True only while a future exists and has not yet completed.
        return (this.bannerAdFuture == null || this.bannerAdFuture.isDone()) ? false : true;
    }

    public final boolean isReady() {
        // Always reports not ready, regardless of load state.
        return false;
    }

    public final synchronized boolean loadAd(AdRequestParcel adRequestParcel) {
        Preconditions.checkMainThread("loadAd must be called on the main UI thread.");
        // A second load while one is pending is rejected with false rather than queued.
        if (this.bannerAdFuture != null) {
            return false;
        }
        zzc.zze(this.context, adRequestParcel.isTestDevice);
        // The request is applied to the stored builder, from which zzzb later reads the request to
        // reload with.
        BannerRequestComponent buildBannerRequest = buildBannerRequest(this.targetingBuilder.zzf(adRequestParcel).zzach());
        this.bannerAdFuture = buildBannerRequest.ad();
        // The callback runs on the UI executor and receives the component, so failures are emitted
        // through this request's own emitter.
        zzf.zza(this.bannerAdFuture, new BannerAdCallback(this, buildBannerRequest), this.appComponent.uiExecutor());
        return true;
    }

    public final synchronized void pause() {
        Preconditions.checkMainThread("pause must be called on the main UI thread.");
        if (this.bannerAd != null) {
            // Forwarded to the ad's lifecycle emitter with a null argument. resume below mirrors
            // this, and neither has any effect before a load.
            this.bannerAd.getAdLifecycleEmitter().onPause(null);
        }
    }

    public final synchronized void pingManualTrackingUrls() {
        Preconditions.checkMainThread("recordManualImpression must be called on the main UI thread.");
        if (this.bannerAd != null) {
            this.bannerAd.pingManualTrackingUrls();
        }
    }

    public final synchronized void resume() {
        Preconditions.checkMainThread("resume must be called on the main UI thread.");
        if (this.bannerAd != null) {
            this.bannerAd.getAdLifecycleEmitter().onResume(null);
        }
    }

    /**
     * The click proxy synchronizes itself, so this method takes no lock on the manager.
     */
    public final void setAdClickListener(IAdClickListener iAdClickListener) {
        Preconditions.checkMainThread("setAdListener must be called on the main UI thread.");
        this.adClickListenerProxy.setAdClickListener(iAdClickListener);
    }

    public final void setAdListener(IAdListener iAdListener) {
        Preconditions.checkMainThread("setAdListener must be called on the main UI thread.");
        this.adListenerProxy.zzb(iAdListener);
    }

    public final void setAdMetadataListener(IAdMetadataListener iAdMetadataListener) {
        Preconditions.checkMainThread("setAdMetadataListener must be called on the main UI thread.");
    }

    /**
     * Stored for future requests, and also applied at once to the shown ad by resizing it within
     * the frame.
     */
    public final synchronized void setAdSize(AdSizeParcel adSizeParcel) {
        Preconditions.checkMainThread("setAdSize must be called on the main UI thread.");
        this.targetingBuilder.zza(adSizeParcel);
        if (this.bannerAd != null) {
            this.bannerAd.resize(this.adFrame, adSizeParcel);
        }
    }

    public final void setAppEventListener(IAppEventListener iAppEventListener) {
        Preconditions.checkMainThread("setAppEventListener must be called on the main UI thread.");
        this.appEventListenerProxy.zza(iAppEventListener);
    }

    public final synchronized void setCorrelationIdProvider(ICorrelationIdProvider iCorrelationIdProvider) {
        Preconditions.checkMainThread("setCorrelationIdProvider must be called on the main UI thread");
        this.targetingBuilder.zzc(iCorrelationIdProvider);
    }

    public final synchronized void setManualImpressionsEnabled(boolean z) {
        Preconditions.checkMainThread("setManualImpressionsEnabled must be called from the main thread.");
        this.targetingBuilder.zzah(z);
    }

    public final synchronized void setOnCustomRenderedAdLoadedListener(IOnCustomRenderedAdLoadedListener iOnCustomRenderedAdLoadedListener) {
        Preconditions.checkMainThread("setOnCustomRenderedAdLoadedListener must be called on the main UI thread.");
        this.onCustomRenderedAdLoadedListener = iOnCustomRenderedAdLoadedListener;
    }

    /**
     * Ignored, as are stopLoading and the purchase, interstitial, immersive-mode, rewarded and
     * icon-options setters below.
     */
    public final void setUserId(String str) {
    }

    public final synchronized void setVideoOptions(VideoOptionsParcel videoOptionsParcel) {
        Preconditions.checkMainThread("setVideoOptions must be called on the main UI thread.");
        this.targetingBuilder.zza(videoOptionsParcel);
    }

    public final void stopLoading() {
    }

    /**
     * Refresh hook. It reloads with the builder's stored request only when the frame's parent is a
     * View and zzn.zzku().zza returns true for it. A detached frame, a non-View parent or a false
     * result instead schedules a refresh with 60.
     */
    public final synchronized void zzzb() {
        boolean z = false;
        ViewParent parent = this.adFrame.getParent();
        if (parent instanceof View) {
            View view = (View) parent;
            z = zzn.zzku().zza(view, view.getContext());
        }
        if (z) {
            // If a request is still pending, loadAd returns false and nothing here schedules
            // another refresh.
            loadAd(this.targetingBuilder.zzacf());
        } else {
            this.refreshEventEmitter.scheduleRefresh(60);
        }
    }

    public final void setInAppPurchaseListener(IInAppPurchaseListener iInAppPurchaseListener) {
    }

    public final void setPlayStorePurchaseParams(IPlayStorePurchaseListener iPlayStorePurchaseListener, String str) {
    }

    public final void showInterstitial() {
    }

    public final void setImmersiveMode(boolean z) {
    }

    public final void setRewardedVideoAdListener(IRewardedVideoAdListener iRewardedVideoAdListener) {
    }

    public final void setRewardedCustomData(String str) {
    }

    public final void setIconAdOptions(IconAdOptionsParcel iconAdOptionsParcel) {
    }
}
