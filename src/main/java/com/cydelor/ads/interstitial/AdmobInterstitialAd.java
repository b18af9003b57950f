/*
 * Wraps one Google Mobile Ads interstitial behind the BaseInterstitialAd contract. The constructor
 * builds the SDK object for the unit id and attaches a listener, load(), isLoaded() and show()
 * delegate to that object, and SDK events are forwarded to the inherited listener. Once release()
 * clears the SDK reference, isLoaded() and show() return false and load() does nothing.
 */
package com.cydelor.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cydelor.intent.Logger;

public class AdmobInterstitialAd extends BaseInterstitialAd {

    private InterstitialAd interstitialAd;

    public AdmobInterstitialAd(Context context, String unitId) {
        super(context, unitId);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        // The SDK listener is attached here, before any load() call can run, so the result of the
        // first load is delivered.
        initListener();
    }

    @Override
    public void release() {
        if (interstitialAd == null) {
            return;
        }
        // With the field cleared, every later call reaches the null guards below, which log and
        // then return false or do nothing.
        interstitialAd = null;
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd == null) {
            Logger.log("InterstitialAdsAdmob", "mInterstitialAd == null");
            return false;
        }
        return interstitialAd.isLoaded();
    }

    @Override
    public void load() {
        if (interstitialAd == null) {
            Logger.log("InterstitialAdsAdmob", "mInterstitialAd == null");
            return;
        }
        // Each call builds a fresh default request; the outcome arrives later through onAdLoaded
        // or onAdFailedToLoad.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    @Override
    public boolean show() {
        if (interstitialAd == null) {
            Logger.log("InterstitialAdsAdmob", "mInterstitialAd == null");
            return false;
        }
        // A not-yet-loaded ad makes show() return false instead of showing, so a caller can retry
        // after onLoaded.
        if (!interstitialAd.isLoaded()) {
            Logger.log("InterstitialAdsAdmob", "mInterstitialAd is not ready,wait for a moment");
            return false;
        }
        interstitialAd.show();
        return true;
    }

    private void initListener() {
        // Four SDK events are mapped to the shared callback: closed to onDismiss, failed to
        // onError, loaded to onLoaded and opened to onShown. Clicks and impressions are not
        // forwarded. Each handler reads listener when the event fires, so a listener set after
        // construction still receives events.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener == null) {
                    Logger.log("InterstitialAdsAdmob", "mAdListener == null");
                    return;
                }
                listener.onDismiss();
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (listener == null) {
                    Logger.log("InterstitialAdsAdmob", "mAdListener == null");
                    return;
                }
                // The numeric SDK code is folded into the message text, e.g. code 3 gives
                // "errorCode:3 Interstitial Ad fail to load".
                listener.onError("errorCode:" + errorCode + " Interstitial Ad fail to load");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (listener == null) {
                    Logger.log("InterstitialAdsAdmob", "mAdListener == null");
                    return;
                }
                listener.onLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listener == null) {
                    Logger.log("InterstitialAdsAdmob", "mAdListener == null");
                    return;
                }
                listener.onShown();
            }
        });
    }
}
