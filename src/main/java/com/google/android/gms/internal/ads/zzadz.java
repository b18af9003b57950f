/*
 * Reports a failed ad load by pinging the no-fill URLs from the common configuration of the server
 * response.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.nonagon.transaction.CommonConfiguration;
import com.google.android.gms.ads.nonagon.transaction.ServerTransaction;
import com.google.android.gms.ads.nonagon.util.net.UrlPinger;

public final class zzadz implements com.google.android.gms.ads.nonagon.ad.event.zzd {
    private final CommonConfiguration zzeuw;
    private final ServerTransaction transaction;
    private final UrlPinger zzeux;

    public zzadz(ServerTransaction serverTransaction, UrlPinger pinger) {
        this.transaction = serverTransaction;
        this.zzeux = pinger;
        // The configuration reference is read once here, so serverTransaction.response must
        // already be set when this object is built.
        this.zzeuw = serverTransaction.response.commonConfiguration;
    }

    @Override
    public final void onAdFailedToLoad(int i) {
        // The error code is ignored, and null is passed where the other ping calls hand over an
        // AdConfiguration.
        this.zzeux.pingMacroUrls(this.transaction, null, this.zzeuw.noFillUrls);
    }
}
