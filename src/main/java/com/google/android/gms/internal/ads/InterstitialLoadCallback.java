/*
 * Receives the result of the interstitial load future started by InterstitialAdManager.loadAd.
 * Both paths lock the manager and clear its pending future first, so isLoading turns false and the
 * next loadAd can pass its guard. On success the ad is stored in interstitialAd2 and its
 * notifyAdLoad is called. On failure the Throwable is converted by zza.zzd and emitted through the
 * request component's failed-to-load emitter, then passed to zzc.zzc.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.util.future.FutureCallback;
import com.google.android.gms.ads.nonagon.ad.interstitial.InterstitialAd;
import com.google.android.gms.ads.nonagon.ad.interstitial.InterstitialRequestComponent;
import com.google.android.gms.ads.nonagon.load.zza;
import com.google.android.gms.ads.nonagon.util.zzc;

final class InterstitialLoadCallback implements FutureCallback {
    /**
     * Also used as the lock, matching the synchronized methods of the manager.
     */
    private final InterstitialAdManager adManager;
    private final InterstitialRequestComponent component;

    InterstitialLoadCallback(InterstitialAdManager interstitialAdManager, InterstitialRequestComponent interstitialRequestComponent) {
        this.adManager = interstitialAdManager;
        this.component = interstitialRequestComponent;
    }

    @Override
    public final void onFailure(Throwable th) {
        synchronized (this.adManager) {
            this.adManager.interstitialAd = null;
            this.component.adFailedToLoadEventEmitter().onAdFailedToLoad(zza.zzd(th));
            zzc.zzc(th, "InterstitialAdManagerShim.onFailure");
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        InterstitialAd interstitialAd = (InterstitialAd) obj;
        synchronized (this.adManager) {
            // Cleared in the same locked block that stores the ad, so no caller sees the future
            // and the ad both set.
            this.adManager.interstitialAd = null;
            this.adManager.interstitialAd2 = interstitialAd;
            interstitialAd.notifyAdLoad();
        }
    }
}
