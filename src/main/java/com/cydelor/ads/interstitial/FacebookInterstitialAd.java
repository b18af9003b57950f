/*
 * Wraps one Facebook Audience Network interstitial behind the BaseInterstitialAd contract. The
 * constructor creates the SDK object for the unit id and attaches a listener that turns SDK events
 * into calls on the inherited listener, while load(), isLoaded() and show() delegate to the SDK
 * object. The load outcome is reported at most once per load() through the notified flag. Click,
 * display, dismiss and impression events are forwarded every time they occur.
 */
package com.cydelor.ads.interstitial;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cydelor.intent.Logger;

public class FacebookInterstitialAd extends BaseInterstitialAd {

    InterstitialAd interstitialAd;

    public FacebookInterstitialAd(Context context, String unitId) {
        super(context, unitId);
        interstitialAd = new InterstitialAd(context, unitId);
        initListener();
    }

    /**
     * Makes the load result one-shot: the first onAdLoaded or onError that reaches a listener is
     * forwarded, and later ones are ignored. load() resets it, so each load of the same instance
     * reports its own result.
     */
    boolean notified = false;

    @Override
    public void release() {
        if (interstitialAd == null) {
            Logger.log("InterstitialAdsFaceBook", "mInterstitialAd == null");
            return;
        }
        // The SDK object is destroyed but the field keeps its reference, so the null guards in the
        // other methods are not reached after release.
        interstitialAd.destroy();
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd == null) {
            Logger.log("InterstitialAdsFaceBook", "mInterstitialAd == null");
            return false;
        }
        return interstitialAd.isAdLoaded();
    }

    @Override
    public void load() {
        if (interstitialAd == null) {
            Logger.log("InterstitialAdsFaceBook", "mInterstitialAd == null");
            return;
        }
        notified = false;
        interstitialAd.loadAd();
    }


    @Override
    public boolean show() {
        if (interstitialAd == null) {
            Logger.log("InterstitialAdsFaceBook", "mInterstitialAd == null");
            return false;
        }
        if (!interstitialAd.isAdLoaded()) {
            Logger.log("InterstitialAdsFaceBook", "mInterstitialAd is not ready,wait for a moment");
            return false;
        }
        // The SDK's own return value is passed through, so a show the SDK declines is reported as
        // false just like the not-loaded case.
        return interstitialAd.show();
    }

    private void initListener() {
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdClicked(Ad ad) {
                if (listener == null) {
                    Logger.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                // Clicks are forwarded on every occurrence and do not touch notified.
                listener.onClicked();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (notified){
                    return;
                }
                // With no listener yet, notified stays false, so a later loaded or error callback
                // for the same load can still be forwarded once a listener is set.
                if (listener == null) {
                    Logger.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                notified = true;
                listener.onLoaded();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                if (notified){
                    return;
                }
                if (listener == null) {
                    Logger.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                notified = true;
                // Only the SDK's error message text is passed on; no numeric code is added to it.
                listener.onError(error.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (listener == null) {
                    Logger.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                listener.onDismiss();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (listener == null) {
                    Logger.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                listener.onShown();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener == null) {
                    Logger.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                // The SDK's impression logging is reported separately from onShown, which comes
                // from onInterstitialDisplayed.
                listener.onAdImpression();
            }
        });

    }
}
