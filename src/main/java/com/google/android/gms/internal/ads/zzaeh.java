/*
 * Exposes a native content ad over the INativeContentAd binder interface. It mirrors the
 * app-install wrapper, adding logo and advertiser and leaving out icon, rating, store and price.
 * Headline, images, body and the other asset getters read through to NativeAdAssets, while
 * destroy, impression, touch and click calls go to the InternalNativeAd. Only the adapter class
 * name is stored as a value.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.IVideoController;
import com.google.android.gms.ads.internal.formats.client.IAttributionInfo;
import com.google.android.gms.ads.internal.formats.client.INativeAdImage;
import com.google.android.gms.ads.internal.formats.client.INativeContentAd;
import com.google.android.gms.ads.nonagon.ad.nativead.InternalNativeAd;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdAssets;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.List;

public final class zzaeh extends INativeContentAd.zza {
    private final NativeAdAssets zzfcc;
    /**
     * Returned exactly as given, including null, by getMediationAdapterClassName.
     */
    private final String adapterClassName;
    /**
     * Target of every action call and of the engine wrapper, while zzfcc serves only asset data.
     */
    private final InternalNativeAd zzfeu;

    public zzaeh(String str, InternalNativeAd internalNativeAd, NativeAdAssets nativeAdAssets) {
        this.adapterClassName = str;
        this.zzfeu = internalNativeAd;
        this.zzfcc = nativeAdAssets;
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
    public final INativeAdImage getLogo() throws RemoteException {
        // The logo is read from the assets on each call and is not cached here.
        return this.zzfcc.getLogo();
    }

    @Override
    public final String getAdvertiser() throws RemoteException {
        return this.zzfcc.getAdvertiser();
    }

    @Override
    public final String getCallToAction() throws RemoteException {
        return this.zzfcc.getCallToAction();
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
        // The boolean from the internal ad's ForUnity impression hook is returned to the remote
        // caller unchanged.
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
        // The mediated ad comes from the assets, while the engine wrapper below wraps the internal
        // ad.
        return this.zzfcc.getMediatedAd();
    }

    @Override
    public final IObjectWrapper getWrappedNativeAdEngine() throws RemoteException {
        // Wraps the internal ad object itself in an IObjectWrapper so it can cross the binder
        // interface as an opaque handle.
        return ObjectWrapper.wrap(this.zzfeu);
    }
}
