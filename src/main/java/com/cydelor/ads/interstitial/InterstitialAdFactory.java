/*
 * Turns one waterfall level's config into the interstitial source for its channel, and tears such
 * a source down.
 */
package com.cydelor.ads.interstitial;

import android.content.Context;

import com.cydelor.ad.server.AdItem;
import com.cydelor.intent.Logger;

/**
 * Makes the interstitial ad of a waterfall level for its channel (1 Facebook, 3 Google).
 */
public class InterstitialAdFactory {

    public static BaseInterstitialAd create(Context context, AdItem.AdInfo info) {
        // A null config or channel 0 (off) gives null. An unknown channel such as 13 or 14 also
        // gives null and is logged.
        if (info == null || info.channelId == 0) {
            return null;
        }
        switch (info.channelId) {
            case 1:
                return new FacebookInterstitialAd(context, info.advertiseKey);
            case 3:
                return new AdmobInterstitialAd(context, info.advertiseKey);
            default:
                Logger.error("Unknown interstitial ad channelId: %d", info.channelId);
                return null;
        }
    }

    public static void release(BaseInterstitialAd ad) {
        if (ad != null) {
            // The caller's listener is detached first, before the source frees its ad.
            ad.setListener(null);
            ad.release();
        }
    }
}
