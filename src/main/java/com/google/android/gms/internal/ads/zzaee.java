/*
 * Factory that builds a new zzaec on each get from the internal native ad provider and the asset
 * provider.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.nonagon.ad.nativead.InternalNativeAd;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdAssets;

public final class zzaee implements zzbda {
    private final zzbdm<NativeAdAssets> zzfcu;
    private final zzbdm<InternalNativeAd> zzfhr;

    private zzaee(zzbdm<InternalNativeAd> nativeAdProvider, zzbdm<NativeAdAssets> assetsProvider) {
        this.zzfhr = nativeAdProvider;
        this.zzfcu = assetsProvider;
    }

    public static zzaee zzm(zzbdm<InternalNativeAd> nativeAdProvider, zzbdm<NativeAdAssets> assetsProvider) {
        return new zzaee(nativeAdProvider, assetsProvider);
    }

    @Override
    public final Object get() {
        // The providers are read with the ad first and the assets second, matching the order of
        // zzaec's parameters.
        return new zzaec(this.zzfhr.get(), this.zzfcu.get());
    }
}
