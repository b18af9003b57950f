/*
 * Exposes a unified native ad through the IUnifiedNativeAd binder interface. Displayed content
 * such as the headline, body, images, icon, price, store, star rating, extras and attribution is
 * read from NativeAdAssets. Actions such as clicks, impressions, touch reports, muting, listener
 * registration and destroy are forwarded to the InternalNativeAd. The adapter class name is
 * returned as given. Mute reasons are exposed only when isCustomMuteThisAdEnabled finds both a
 * non-empty reason list and a default reason; otherwise callers see an empty list.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.IMuteThisAdListener;
import com.google.android.gms.ads.internal.client.IMuteThisAdReason;
import com.google.android.gms.ads.internal.client.IVideoController;
import com.google.android.gms.ads.internal.formats.client.IAttributionInfo;
import com.google.android.gms.ads.internal.formats.client.INativeAdImage;
import com.google.android.gms.ads.internal.formats.client.IUnconfirmedClickListener;
import com.google.android.gms.ads.internal.formats.client.IUnifiedNativeAd;
import com.google.android.gms.ads.nonagon.ad.nativead.InternalNativeAd;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdAssets;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.Collections;
import java.util.List;

public final class zzaem extends IUnifiedNativeAd.zza {
    private final String adapterClassName;
    /**
     * This is the target of the click, impression, touch, mute, listener and destroy calls; none
     * of those calls go to the assets.
     */
    private final InternalNativeAd zzfeu;
    /**
     * The source of all displayed content and of the mute reasons. It is queried on each call
     * rather than copied into fields here.
     */
    private final NativeAdAssets zzfcc;

    public zzaem(String adapterClassName, InternalNativeAd internalNativeAd, NativeAdAssets nativeAdAssets) {
        this.adapterClassName = adapterClassName;
        this.zzfeu = internalNativeAd;
        this.zzfcc = nativeAdAssets;
    }

    @Override
    public final String getAdvertiser() throws RemoteException {
        return this.zzfcc.getAdvertiser();
    }

    @Override
    public final String getMediationAdapterClassName() throws RemoteException {
        return this.adapterClassName;
    }

    @Override
    public final boolean recordImpression(Bundle bundle) throws RemoteException {
        // The caller's Bundle is handed to the ad unchanged, and the ad's boolean result is passed
        // straight back across the binder.
        return this.zzfeu.recordImpressionForUnity(bundle);
    }

    @Override
    public final void destroy() throws RemoteException {
        this.zzfeu.destroy();
    }

    @Override
    public final List getImages() throws RemoteException {
        return this.zzfcc.getImages();
    }

    @Override
    public final INativeAdImage getIcon() throws RemoteException {
        return this.zzfcc.getIcon();
    }

    @Override
    public final String getBody() throws RemoteException {
        return this.zzfcc.getBody();
    }

    @Override
    public final void setUnconfirmedClickListener(IUnconfirmedClickListener iUnconfirmedClickListener) throws RemoteException {
        this.zzfeu.setUnconfirmedClickListener(iUnconfirmedClickListener);
    }

    @Override
    public final double getStarRating() throws RemoteException {
        return this.zzfcc.getStarRating();
    }

    @Override
    public final String getCallToAction() throws RemoteException {
        return this.zzfcc.getCallToAction();
    }

    @Override
    public final void performClick(Bundle bundle) throws RemoteException {
        // Clicks, like impressions and touch reports, pass their Bundle to the ad's ForUnity entry
        // points.
        this.zzfeu.performClickForUnity(bundle);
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
    public final void reportTouchEvent(Bundle bundle) throws RemoteException {
        this.zzfeu.reportTouchEventForUnity(bundle);
    }

    @Override
    public final Bundle getExtras() throws RemoteException {
        return this.zzfcc.getExtras();
    }

    @Override
    public final IVideoController getVideoController() throws RemoteException {
        return this.zzfcc.getVideoController();
    }

    @Override
    public final String getHeadline() throws RemoteException {
        return this.zzfcc.getHeadline();
    }

    @Override
    public final List getMuteThisAdReasons() throws RemoteException {
        // The reason list is read twice on this path, once inside the check and once here. For
        // example, three reasons with no default reason still yield an empty list.
        if (isCustomMuteThisAdEnabled()) {
            return this.zzfcc.getMuteThisAdReasons();
        }
        // Collections.emptyList is immutable, so callers must not add to the result.
        return Collections.emptyList();
    }

    @Override
    public final void muteThisAd(IMuteThisAdReason iMuteThisAdReason) throws RemoteException {
        // The reason is forwarded regardless of isCustomMuteThisAdEnabled; this method does not
        // check it against getMuteThisAdReasons.
        this.zzfeu.muteThisAd(iMuteThisAdReason);
    }

    @Override
    public final IAttributionInfo getAttributionInfo() throws RemoteException {
        return this.zzfcc.getAttributionInfo();
    }

    @Override
    public final void cancelUnconfirmedClick() throws RemoteException {
        this.zzfeu.cancelUnconfirmedClick();
    }

    @Override
    public final IObjectWrapper getWrappedNativeAdEngine() throws RemoteException {
        // Hands out the InternalNativeAd itself inside an ObjectWrapper, whereas zzaej returns
        // null for the same call.
        return ObjectWrapper.wrap(this.zzfeu);
    }

    @Override
    public final IObjectWrapper getMediatedAd() throws RemoteException {
        return this.zzfcc.getMediatedAd();
    }

    @Override
    public final void setMuteThisAdListener(IMuteThisAdListener iMuteThisAdListener) throws RemoteException {
        this.zzfeu.setMuteThisAdListener(iMuteThisAdListener);
    }

    /**
     * Unlike the other overrides, this method and recordCustomClickGesture declare no
     * RemoteException.
     */
    @Override
    public final void setCustomClickGestureEnabled() {
        this.zzfeu.setCustomClickGestureEnabled();
    }

    /**
     * isEmpty is called on the reason list directly, so that list must not be null. For example,
     * an empty list gives false without the default reason ever being read.
     */
    @Override
    public final boolean isCustomMuteThisAdEnabled() throws RemoteException {
        // custom mute needs both a list of reasons and a default reason
        return !this.zzfcc.getMuteThisAdReasons().isEmpty() && this.zzfcc.getDefaultMuteThisAdReason() != null;
    }

    @Override
    public final void recordCustomClickGesture() {
        this.zzfeu.recordCustomClickGesture();
    }
}
