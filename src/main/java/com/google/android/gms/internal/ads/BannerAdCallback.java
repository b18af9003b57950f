/*
 * Completes one banner request against its manager's state, holding the manager's lock throughout.
 * Both outcomes clear the pending future so loadAd will accept a new request. Both also schedule
 * the next refresh: after a failure with a fixed 60, after a success with the ad's own interval.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.util.future.FutureCallback;
import com.google.android.gms.ads.nonagon.ad.banner.BannerAd;
import com.google.android.gms.ads.nonagon.ad.banner.BannerRequestComponent;
import com.google.android.gms.ads.nonagon.load.zza;
import com.google.android.gms.ads.nonagon.util.zzc;

final class BannerAdCallback implements FutureCallback {
    private final BannerAdManager bannerAdManager;
    private final BannerRequestComponent component;

    BannerAdCallback(BannerAdManager bannerAdManager, BannerRequestComponent bannerRequestComponent) {
        this.bannerAdManager = bannerAdManager;
        this.component = bannerRequestComponent;
    }

    public final void onFailure(Throwable th) {
        synchronized (this.bannerAdManager) {
            // The future is cleared first, so a later loadAd is no longer blocked by this finished
            // request.
            this.bannerAdManager.bannerAdFuture = null;
            this.component.adFailedToLoadEventEmitter().onAdFailedToLoad(zza.zzd(th));
            this.bannerAdManager.refreshEventEmitter.scheduleRefresh(60);
            zzc.zzc(th, "BannerAdManagerShim.onFailure");
        }
    }

    public final void onSuccess(Object obj) {
        BannerAd bannerAd = (BannerAd) obj;
        synchronized (this.bannerAdManager) {
            this.bannerAdManager.bannerAdFuture = null;
            // The previous banner is destroyed before it is replaced, and the frame is emptied so
            // that only the new ad view remains in it.
            if (this.bannerAdManager.bannerAd != null) {
                this.bannerAdManager.bannerAd.destroy();
            }
            this.bannerAdManager.bannerAd = bannerAd;
            this.bannerAdManager.adFrame.removeAllViews();
            this.bannerAdManager.adFrame.addView(bannerAd.getAdView());
            bannerAd.notifyAdLoad();
            this.bannerAdManager.refreshEventEmitter.scheduleRefresh(bannerAd.getRefreshIntervalSeconds());
        }
    }
}
