package com.cydelor.ads.interstitial;

import android.content.Context;

/**
 * One interstitial ad source of a slot's waterfall.
 */
public abstract class BaseInterstitialAd {

    protected final Context context;
    /** The network's placement id. */
    public final String adId;
    protected AdRequestCallback listener;
    /** Set once a side-by-side ("sync") load has answered. */
    public boolean syncDone = false;

    public BaseInterstitialAd(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    public void setListener(AdRequestCallback listener) {
        this.listener = listener;
    }

    public abstract void load();

    public abstract boolean isLoaded();

    /** False when there is no loaded ad to show. */
    public abstract boolean show();

    public abstract void release();
}
