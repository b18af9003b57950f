/*
 * Adapts a mediation custom-event interstitial request onto an Ad Manager interstitial.
 * requestInterstitialAd builds a new ad for the ad unit named by serverParameter, attaches a
 * listener that relays each ad event to the mediation listener, and starts loading.
 * showInterstitial then shows whatever ad the last request created. Calls must come in that order:
 * before any request, or after onDestroy, the stored ad is null and showing does nothing.
 */
package com.cydelor.ad.interstitial.event;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class AdManagerCustomEventInterstitial implements CustomEventInterstitial {

    /**
     * Set on each request and cleared by onDestroy; showInterstitial reads it, so it is null
     * before the first request and after destroy.
     */
    private PublisherInterstitialAd interstitialAd;

    @Override
    public void onDestroy() {
        Log.v("ExampleAdSdk", "CustomEventInterstitial-------onDestroy-------");
        // Only the reference is dropped; showInterstitial relies on this null to skip showing.
        interstitialAd = null;
    }

    @Override
    public void onPause() {
        Log.v("ExampleAdSdk", "CustomEventInterstitial-------onPause-------");
    }

    @Override
    public void onResume() {
        Log.v("ExampleAdSdk", "CustomEventInterstitial-------onResume-------");
    }

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        Log.v("ExampleAdSdk", "CustomEventInterstitial-------requestInterstitialAd start-------");
        Log.v("ExampleAdSdk", "CustomEventInterstitial serverParameter:" + serverParameter);
        // Every request makes a new ad object and replaces the previous one in the field.
        interstitialAd = new PublisherInterstitialAd(context);
        // The mediation server parameter is taken as the ad unit id exactly as received.
        interstitialAd.setAdUnitId(serverParameter);
        // Each override calls the base method first and then forwards the same event, with the
        // same error code where one exists, to the mediation listener. Mediation therefore sees
        // events in the order the ad reports them.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.v("ExampleAdSdk", "CustomEventInterstitial------AdListener:onAdClosed()-------");
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.v("ExampleAdSdk", "CustomEventInterstitial------AdListener:onAdFailedToLoad()-------errorcode:" + errorCode);
                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("ExampleAdSdk", "CustomEventInterstitial------AdListener:onAdLoaded()-------");
                listener.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.v("ExampleAdSdk", "CustomEventInterstitial------AdListener:onAdOpened()-------");
                listener.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.v("ExampleAdSdk", "CustomEventInterstitial------AdListener:onAdLeftApplication()-------");
                // Leaving the application is reported to mediation only when the ad reports it.
                listener.onAdLeftApplication();
            }

        });
        // Loading runs asynchronously, so its outcome reaches mediation only through the listener
        // callbacks above, after this method has returned.
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        Log.v("ExampleAdSdk", "CustomEventInterstitial-------requestInterstitialAd end-------");
    }

    @Override
    public void showInterstitial() {
        Log.v("ExampleAdSdk", "CustomEventInterstitial-------showInterstitial-------");
        // This guard covers a show with no prior request and a show after onDestroy.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

}
