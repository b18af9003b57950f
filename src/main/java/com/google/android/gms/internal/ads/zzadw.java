/*
 * Factory whose get reads a Context from the provider and builds a new zzadv around it, so each
 * result writes cookies through that Context.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class zzadw implements zzbda {
    private final zzbdm<Context> zzedc;

    private zzadw(zzbdm<Context> contextProvider) {
        this.zzedc = contextProvider;
    }

    public static zzadw zze(zzbdm<Context> contextProvider) {
        return new zzadw(contextProvider);
    }

    @Override
    public final Object get() {
        return new zzadv(this.zzedc.get());
    }
}
