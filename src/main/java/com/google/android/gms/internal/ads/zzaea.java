/*
 * Turns ad lifecycle callbacks into tracking pings: each event sends the matching URL list of the
 * ad configuration through the UrlPinger, together with the server transaction. The impression and
 * load callbacks are synchronized and keep flags, so impressions ping once and a repeated load
 * pings a different set. Open, close and leave-application events send nothing.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.client.AdClickListener;
import com.google.android.gms.ads.internal.reward.client.IRewardItem;
import com.google.android.gms.ads.nonagon.ad.event.AdEventListener;
import com.google.android.gms.ads.nonagon.ad.event.AdImpressionListener;
import com.google.android.gms.ads.nonagon.ad.event.AdLoadedListener;
import com.google.android.gms.ads.nonagon.transaction.AdConfiguration;
import com.google.android.gms.ads.nonagon.transaction.ServerTransaction;
import com.google.android.gms.ads.nonagon.util.net.UrlPinger;

import java.util.ArrayList;

public final class zzaea implements AdClickListener, AdEventListener, AdImpressionListener, AdLoadedListener {
    private final AdConfiguration zzeuy;
    /**
     * Set after the first onAdLoaded, and it switches every later load to the combined
     * impression-plus-load ping.
     */
    private boolean zzeuz;
    /**
     * Set after the first onAdImpression, so impression URLs are pinged at most once per instance
     * through that callback.
     */
    private boolean zzeva;
    private final ServerTransaction transaction;
    private final UrlPinger zzeux;

    public zzaea(ServerTransaction serverTransaction, AdConfiguration adConfiguration2, UrlPinger pinger) {
        this.transaction = serverTransaction;
        this.zzeuy = adConfiguration2;
        this.zzeux = pinger;
    }

    @Override
    public final void onAdClicked() {
        this.zzeux.pingMacroUrls(this.transaction, this.zzeuy, this.zzeuy.clickUrls);
    }

    @Override
    public final synchronized void onAdImpression() {
        if (!this.zzeva) {
            this.zzeux.pingMacroUrls(this.transaction, this.zzeuy, this.zzeuy.impressionUrls);
            this.zzeva = true;
        }
    }

    @Override
    public final void onAdOpened() {
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final void onAdLeftApplication() {
    }

    @Override
    public final synchronized void onAdLoaded() {
        // Example: the first call pings fillUrls and then adLoadUrls as two requests; a second
        // call copies impressionUrls, appends adLoadUrls and sends that single list with the extra
        // true flag.
        if (this.zzeuz) {
            // Copying into a new list leaves the configuration's own impressionUrls unchanged by
            // the addAll below.
            ArrayList arrayList = new ArrayList(this.zzeuy.impressionUrls);
            arrayList.addAll(this.zzeuy.adLoadUrls);
            this.zzeux.pingMacroUrls(this.transaction, this.zzeuy, true, arrayList);
        } else {
            this.zzeux.pingMacroUrls(this.transaction, this.zzeuy, this.zzeuy.fillUrls);
            this.zzeux.pingMacroUrls(this.transaction, this.zzeuy, this.zzeuy.adLoadUrls);
        }
        // This path never sets zzeva, so onAdImpression can still ping impressionUrls after a
        // repeated load.
        this.zzeuz = true;
    }

    @Override
    public final void onRewardedVideoStarted() {
        this.zzeux.pingMacroUrls(this.transaction, this.zzeuy, this.zzeuy.rewardVideoStartUrls);
    }

    @Override
    public final void onRewardedVideoCompleted() {
        this.zzeux.pingMacroUrls(this.transaction, this.zzeuy, this.zzeuy.rewardVideoCompleteUrls);
    }

    @Override
    public final void onRewarded(IRewardItem iRewardItem, String str, String str2) {
        // The two string arguments are ignored; the reward item goes to the pinger along with the
        // reward-granted URLs.
        this.zzeux.pingRewardMacroUrls(this.transaction, this.zzeuy, this.zzeuy.rewardGrantedUrls, iRewardItem);
    }
}
