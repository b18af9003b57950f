/*
 * Factory that builds a new zzaef on each get, reading the adapter class name, internal native ad
 * and assets from their providers at that moment, so each result carries the values current at
 * that call.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.nonagon.ad.nativead.InternalNativeAd;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdAssets;

public final class zzaeg implements zzbda {
    private final zzbdm<NativeAdAssets> zzfcu;
    private final zzbdm<String> zzewy;
    private final zzbdm<InternalNativeAd> zzfhr;

    private zzaeg(zzbdm<String> adapterNameProvider, zzbdm<InternalNativeAd> nativeAdProvider, zzbdm<NativeAdAssets> assetsProvider) {
        this.zzewy = adapterNameProvider;
        this.zzfhr = nativeAdProvider;
        this.zzfcu = assetsProvider;
    }

    public static zzaeg zzg(zzbdm<String> adapterNameProvider, zzbdm<InternalNativeAd> nativeAdProvider, zzbdm<NativeAdAssets> assetsProvider) {
        return new zzaeg(adapterNameProvider, nativeAdProvider, assetsProvider);
    }

    @Override
    public final Object get() {
        // The arguments follow zzaef's constructor order: adapter name, then ad, then assets.
        return new zzaef(this.zzewy.get(), this.zzfhr.get(), this.zzfcu.get());
    }
}
