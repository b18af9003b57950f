/*
 * Supplies the String returned by zzm.zztu(), through one shared instance returned by zzaab().
 */
package com.google.android.gms.internal.ads;

public final class zzaew implements zzbda {
    private static final zzaew zzfjn = new zzaew();

    public static zzaew zzaab() {
        return zzfjn;
    }

    @Override
    public final Object get() {
        // zzn.zzku() runs first on every get(), and its return value is discarded.
        com.google.android.gms.ads.internal.zzn.zzku();
        return (String) zzbdg.zza(com.google.android.gms.ads.internal.util.zzm.zztu(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
