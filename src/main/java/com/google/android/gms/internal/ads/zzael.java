/*
 * Builds zzaej custom-template ad wrappers from four injected holders: a Context, the
 * NativeAdAssets, a NativeAdViewPopulator and an InternalNativeAd. get() is called on each holder
 * every time this class's own get() runs.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.nonagon.ad.nativead.InternalNativeAd;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdAssets;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdViewPopulator;

public final class zzael implements zzbda {
    private final zzbdm<NativeAdViewPopulator> zzfhu;
    private final zzbdm<Context> zzezf;
    private final zzbdm<InternalNativeAd> zzfhr;
    private final zzbdm<NativeAdAssets> zzfcu;

    private zzael(zzbdm<Context> context, zzbdm<NativeAdAssets> nativeAdAssets, zzbdm<NativeAdViewPopulator> adViewPopulator, zzbdm<InternalNativeAd> internalNativeAd) {
        this.zzezf = context;
        this.zzfcu = nativeAdAssets;
        this.zzfhu = adViewPopulator;
        this.zzfhr = internalNativeAd;
    }

    public static zzael zzb(zzbdm<Context> context, zzbdm<NativeAdAssets> nativeAdAssets, zzbdm<NativeAdViewPopulator> adViewPopulator, zzbdm<InternalNativeAd> internalNativeAd) {
        return new zzael(context, nativeAdAssets, adViewPopulator, internalNativeAd);
    }

    @Override
    public final Object get() {
        // The argument order here must match the zzaej constructor (context, assets, populator,
        // ad). That order differs from the order in which the fields are declared, so reordering
        // by field would mismatch types.
        return new zzaej(this.zzezf.get(), this.zzfcu.get(), this.zzfhu.get(), this.zzfhr.get());
    }
}
