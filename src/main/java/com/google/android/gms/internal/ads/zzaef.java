/*
 * Exposes a native app-install ad over the INativeAppInstallAd binder interface. Asset getters
 * such as headline, images, rating, store and price read through to NativeAdAssets, while destroy,
 * impression, touch and click calls go to the InternalNativeAd. Only the mediation adapter class
 * name is fixed at construction, and each other call reads the current value from its delegate.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.IVideoController;
import com.google.android.gms.ads.internal.formats.client.IAttributionInfo;
import com.google.android.gms.ads.internal.formats.client.INativeAdImage;
import com.google.android.gms.ads.internal.formats.client.INativeAppInstallAd;
import com.google.android.gms.ads.nonagon.ad.nativead.InternalNativeAd;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdAssets;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.List;

public final class zzaef extends INativeAppInstallAd.zza {
    private final NativeAdAssets zzfcc;
    /**
     * Returned exactly as given, including null, by getMediationAdapterClassName.
     */
    private final String adapterClassName;
    /**
     * Target of every action call and of the engine wrapper, while zzfcc serves only read-only
     * asset data.
     */
    private final InternalNativeAd zzfeu;

    public zzaef(String str, InternalNativeAd internalNativeAd, NativeAdAssets nativeAdAssets) {
        this.adapterClassName = str;
        this.zzfeu = internalNativeAd;
        this.zzfcc = nativeAdAssets;
    }

    @Override
    public final String getCallToAction() throws RemoteException {
        return this.zzfcc.getCallToAction();
    }

    @Override
    public final String getHeadline() throws RemoteException {
        return this.zzfcc.getHeadline();
    }

    @Override
    public final List getImages() throws RemoteException {
        return this.zzfcc.getImages();
    }

    @Override
    public final String getBody() throws RemoteException {
        return this.zzfcc.getBody();
    }

    @Override
    public final INativeAdImage getIcon() throws RemoteException {
        return this.zzfcc.getIcon();
    }

    @Override
    public final double getStarRating() throws RemoteException {
        return this.zzfcc.getStarRating();
    }

    @Override
    public final String getStore() throws RemoteException {
        return this.zzfcc.getStore();
    }

    @Override
    public final String getPrice() throws RemoteException {
        return this.zzfcc.getPrice();
    }

    @Override
    public final IAttributionInfo getAttributionInfo() throws RemoteException {
        return this.zzfcc.getAttributionInfo();
    }

    @Override
    public final void destroy() throws RemoteException {
        // Destroy goes to the internal ad, not to the asset holder.
        this.zzfeu.destroy();
    }

    @Override
    public final String getMediationAdapterClassName() throws RemoteException {
        return this.adapterClassName;
    }

    @Override
    public final Bundle getExtras() throws RemoteException {
        return this.zzfcc.getExtras();
    }

    @Override
    public final boolean recordImpression(Bundle bundle) throws RemoteException {
        // The boolean from the internal ad's ForUnity impression hook is passed straight back to
        // the remote caller.
        return this.zzfeu.recordImpressionForUnity(bundle);
    }

    @Override
    public final void reportTouchEvent(Bundle bundle) throws RemoteException {
        // The touch bundle is handed to the ForUnity variant unchanged.
        this.zzfeu.reportTouchEventForUnity(bundle);
    }

    @Override
    public final void performClick(Bundle bundle) throws RemoteException {
        // The click bundle is handed to the ForUnity variant unchanged.
        this.zzfeu.performClickForUnity(bundle);
    }

    @Override
    public final IVideoController getVideoController() throws RemoteException {
        return this.zzfcc.getVideoController();
    }

    @Override
    public final IObjectWrapper getMediatedAd() throws RemoteException {
        // The mediated ad comes from the assets, unlike the engine wrapper below, which wraps the
        // internal ad.
        return this.zzfcc.getMediatedAd();
    }

    @Override
    public final IObjectWrapper getWrappedNativeAdEngine() throws RemoteException {
        // Wraps the internal ad object itself in an IObjectWrapper so it can cross the binder
        // interface as an opaque handle.
        return ObjectWrapper.wrap(this.zzfeu);
    }
}
