/*
 * Factory whose get takes the AdSharedPreferenceManager from its provider and returns a new zzadx
 * that writes to it, building a new handler on each call.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.util.AdSharedPreferenceManager;

public final class zzady implements zzbda {
    private final zzbdm<AdSharedPreferenceManager> zzeut;

    private zzady(zzbdm<AdSharedPreferenceManager> managerProvider) {
        this.zzeut = managerProvider;
    }

    public static zzady zzf(zzbdm<AdSharedPreferenceManager> managerProvider) {
        return new zzady(managerProvider);
    }

    @Override
    public final Object get() {
        return new zzadx(this.zzeut.get());
    }
}
