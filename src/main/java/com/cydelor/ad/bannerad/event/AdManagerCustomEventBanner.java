/*
 * Adapts an Ad Manager banner to the Mobile Ads mediation custom-event contract. requestBannerAd
 * builds a PublisherAdView, loads it, and relays each AdListener callback to the mediation
 * listener, passing the view itself once it has loaded. The view is kept in a field so onDestroy
 * can destroy it; onPause and onResume only log.
 */
package com.cydelor.ad.bannerad.event;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AdManagerCustomEventBanner  implements CustomEventBanner{

    /**
     * Set by requestBannerAd and cleared by onDestroy. onDestroy dereferences it without a check,
     * so it must follow a request.
     */
    private PublisherAdView adView;

    @Override
    public void onDestroy() {
        Log.v("LanrovoAdSdk","CustomEventBanner-------onDestroy-------" );
        adView.destroy();
        adView=null;
    }

    @Override
    public void onPause() {
        Log.v("LanrovoAdSdk","CustomEventBanner-------onPause-------" );
    }

    @Override
    public void onResume() {
        Log.v("LanrovoAdSdk","CustomEventBanner-------onResume-------" );
    }

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener
            listener, String serverParameter, AdSize size, MediationAdRequest
            mediationAdRequest, Bundle customEventExtras) {

        Log.v("LanrovoAdSdk","CustomEventBanner-------requestBannerAd start-------" );
        Log.v("LanrovoAdSdk","CustomEventBanner serverParameter:"+serverParameter );
        // The serverParameter string the mediation layer supplies is used unchanged as the ad unit
        // id. The one size the mediation layer asked for is the only size offered.
        adView = new PublisherAdView(context);
        adView.setAdUnitId(serverParameter);
        adView.setAdSizes(size);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.v("LanrovoAdSdk","CustomEventBanner-------AdListener:onAdClosed()-------" );
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                super.onAdFailedToLoad(errorcode);
                Log.v("LanrovoAdSdk","CustomEventBanner-------AdListener:onAdFailedToLoad()-------"+"errorcode:"+errorcode );
                listener.onAdFailedToLoad(errorcode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.v("LanrovoAdSdk","CustomEventBanner-------AdListener:onAdLeftApplication()-------" );
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("LanrovoAdSdk","CustomEventBanner-------AdListener:onAdLoaded()-------" );
                // The mediation layer displays the view it receives here, so the loaded field
                // itself is handed over.
                listener.onAdLoaded(adView);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.v("LanrovoAdSdk","CustomEventBanner-------AdListener:onAdOpened()-------" );
                listener.onAdOpened();
            }
        });
        // A default request with no targeting; the result arrives asynchronously through the
        // listener set above.
        PublisherAdRequest request = new PublisherAdRequest.Builder().build();
        adView.loadAd(request);
        Log.v("LanrovoAdSdk","-------requestBannerAd end-------" );

    }
}
