/*
 * Pairs the injected zzaey listener with an Executor in a new ListenerPair on each get() call;
 * only the factory name zzo sets it apart from zzaeq.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.nonagon.ad.event.ListenerPair;

import java.util.concurrent.Executor;

public final class zzaer implements zzbda {
    private final zzbdm<Executor> zzevx;
    private final zzbdm<zzaey> zzewc;

    private zzaer(zzbdm<zzaey> listener, zzbdm<Executor> executor) {
        this.zzewc = listener;
        this.zzevx = executor;
    }

    public static zzaer zzo(zzbdm<zzaey> listener, zzbdm<Executor> executor) {
        return new zzaer(listener, executor);
    }

    @Override
    public final Object get() {
        // The listener comes first and the executor second, as ListenerPair takes them. The pair
        // is passed through zzbdg.zza with the non-null message.
        return (ListenerPair) zzbdg.zza(new ListenerPair<>(this.zzewc.get(), this.zzevx.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
