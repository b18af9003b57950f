/*
 * Builds zzaeh instances from three injected holders: an adapter class name, an InternalNativeAd
 * and its NativeAdAssets. The holders are stored at construction, and get() is called on each of
 * them every time this class's own get() runs.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.nonagon.ad.nativead.InternalNativeAd;
import com.google.android.gms.ads.nonagon.ad.nativead.NativeAdAssets;

public final class zzaei implements zzbda {
    private final zzbdm<String> zzewy;
    private final zzbdm<InternalNativeAd> zzfhr;
    private final zzbdm<NativeAdAssets> zzfcu;

    private zzaei(zzbdm<String> adapterClassName, zzbdm<InternalNativeAd> internalNativeAd, zzbdm<NativeAdAssets> nativeAdAssets) {
        this.zzewy = adapterClassName;
        this.zzfhr = internalNativeAd;
        this.zzfcu = nativeAdAssets;
    }

    public static zzaei zzh(zzbdm<String> adapterClassName, zzbdm<InternalNativeAd> internalNativeAd, zzbdm<NativeAdAssets> nativeAdAssets) {
        return new zzaei(adapterClassName, internalNativeAd, nativeAdAssets);
    }

    @Override
    public final Object get() {
        // Each call constructs a new zzaeh, passing the name, the ad and the assets in that order;
        // nothing is cached between calls.
        return new zzaeh(this.zzewy.get(), this.zzfhr.get(), this.zzfcu.get());
    }
}
