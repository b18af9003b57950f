/*
 * Each get call pulls a zzaji from the stored provider and wraps it in a new zzadt, so nothing is
 * cached between calls.
 */
package com.google.android.gms.internal.ads;

public final class zzadu implements zzbda {
    private final zzbdm<zzaji> zzeuv;

    private zzadu(zzbdm<zzaji> provider) {
        this.zzeuv = provider;
    }

    public static zzadu zzd(zzbdm<zzaji> provider) {
        return new zzadu(provider);
    }

    @Override
    public final Object get() {
        return new zzadt(this.zzeuv.get());
    }
}
