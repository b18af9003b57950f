/*
 * Builds zzaem unified native ad wrappers from injected holders for the adapter class name, the
 * InternalNativeAd and its NativeAdAssets. get() is called on each holder whenever this class's
 * own get() runs, so each call yields a new zzaem.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.nonagon.ad.nativead.InternalNativeAd;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdAssets;

public final class zzaen implements zzbda {
    private final zzbdm<String> zzewy;
    private final zzbdm<InternalNativeAd> zzfhr;
    private final zzbdm<NativeAdAssets> zzfcu;

    private zzaen(zzbdm<String> adapterClassName, zzbdm<InternalNativeAd> internalNativeAd, zzbdm<NativeAdAssets> nativeAdAssets) {
        this.zzewy = adapterClassName;
        this.zzfhr = internalNativeAd;
        this.zzfcu = nativeAdAssets;
    }

    public static zzaen zzi(zzbdm<String> adapterClassName, zzbdm<InternalNativeAd> internalNativeAd, zzbdm<NativeAdAssets> nativeAdAssets) {
        return new zzaen(adapterClassName, internalNativeAd, nativeAdAssets);
    }

    @Override
    public final Object get() {
        // The argument order matches the zzaem constructor: name, then ad, then assets.
        return new zzaem(this.zzewy.get(), this.zzfhr.get(), this.zzfcu.get());
    }
}
