/*
 * Factory that builds a new zzaea on each get, pulling the server transaction, ad configuration
 * and URL pinger from three providers at that moment. Because zzaea keeps per-instance flags, each
 * result tracks impressions and loads on its own.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.nonagon.transaction.AdConfiguration;
import com.google.android.gms.ads.nonagon.transaction.ServerTransaction;
import com.google.android.gms.ads.nonagon.util.net.UrlPinger;

public final class zzaeb implements zzbda {
    private final zzbdm<AdConfiguration> zzevc;
    private final zzbdm<ServerTransaction> zzevb;
    private final zzbdm<UrlPinger> zzevd;

    private zzaeb(zzbdm<ServerTransaction> transactionProvider, zzbdm<AdConfiguration> adConfigurationProvider, zzbdm<UrlPinger> urlPingerProvider) {
        this.zzevb = transactionProvider;
        this.zzevc = adConfigurationProvider;
        this.zzevd = urlPingerProvider;
    }

    public static zzaeb zza(zzbdm<ServerTransaction> transactionProvider, zzbdm<AdConfiguration> adConfigurationProvider, zzbdm<UrlPinger> urlPingerProvider) {
        return new zzaeb(transactionProvider, adConfigurationProvider, urlPingerProvider);
    }

    @Override
    public final Object get() {
        // The arguments follow zzaea's constructor order (transaction, configuration, pinger), not
        // the order the fields are declared in.
        return new zzaea(this.zzevb.get(), this.zzevc.get(), this.zzevd.get());
    }
}
