/*
 * Holds one interstitial ad and a load state. loadAd creates an ad and requests it, the listener
 * records success or failure, isAdReady and showAd use whatever ad is held, and closing the ad
 * destroys it so the next loadAd starts over. The state is 2 from the request until a callback, 1
 * after onAdLoaded, and 3 at the start and after failure or destruction. While the state is 2,
 * loadAd and destroyAd both return without changes, so only one request is in flight at a time.
 */
package com.cydelor.justshot.support;

import android.content.Context;

import com.cydelor.ads.AdConfigUtils;
import com.cydelor.ads.AdErrorInfo;
import com.cydelor.ads.AdSdk;
import com.cydelor.ads.interstitial.AdRequestCallback;
import com.cydelor.ads.interstitial.InterstitialAds;
import com.cydelor.common.utils.LogUtils;

public class InterstitialAdManager {
    private InterstitialAds interstitialAd;
    /**
     * Starting at 3 makes the first loadAd request an ad.
     */
    private int loadState = 3;
    private InterstitialAdListener listener = null;
    private static InterstitialAdManager instance;

    private class InterstitialAdListener implements AdRequestCallback {
        @Override
        public void onAdLoadFailed(String msg) {
            LogUtils.logError("InterstitialADManager", " load InterstitialAD ad error" + msg);
            // Going back to 3 makes the next loadAd request again instead of treating the failed
            // ad as loaded.
            InterstitialAdManager.this.loadState = 3;
        }

        @Override
        public void onAdError(AdErrorInfo adInfo) {
            LogUtils.logError("InterstitialADManager", " load InterstitialAD ad error" + adInfo.toString());
            InterstitialAdManager.this.loadState = 3;
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdClosed() {
            // Releases the ad unless a new request is in flight, so the following loadAd builds a
            // fresh one.
            InterstitialAdManager.this.destroyAd();
        }

        @Override
        public void onAdLoaded() {
            LogUtils.logError("InterstitialADManager", " load InterstitialAD ad success");
            InterstitialAdManager.this.loadState = 1;
        }

        @Override
        public void onAdImpression() {
        }
    }

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void showAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.showAd();
        }
    }

    /**
     * Checks the ad-off switch first, then place validity, and only then asks the held ad; if no
     * ad is held, the result is false.
     */
    public boolean isAdReady(Context context, int adPlace) {
        if (AdConfigUtils.isAdOff(AdSdk.getInstance().getAdConfig(), adPlace)) {
            LogUtils.logError("InterstitialADManager", "adid " + adPlace + " is AdOff");
            return false;
        } else if (isAdValid(context, adPlace)) {
            return this.interstitialAd != null && this.interstitialAd.isAdReady();
        } else {
            LogUtils.logError("InterstitialADManager", "adid " + adPlace + " is invalid");
            return false;
        }
    }

    public void loadAd(Context context, int adPlace) {
        if (this.loadState == 2) {
            LogUtils.logError("InterstitialADManager", "正在加载...无法重复请求");
            return;
        }
        boolean isValid = isAdValid(context, adPlace);
        // The held ad is reused only when the state is 1, an ad exists and the place is valid; in
        // any other case it is replaced.
        if (this.loadState != 1 || this.interstitialAd == null || !isValid) {
            if (!isValid) {
                LogUtils.logError("InterstitialADManager", " ad is valid ,destroy!");
            }
            // After the check above the state cannot be 2 here, so this call always releases the
            // old ad.
            destroyAd();

            LogUtils.logError("InterstitialADManager", " load InterstitialAD ad start");
            this.interstitialAd = new InterstitialAds(context, adPlace);
            this.listener = new InterstitialAdListener();
            this.interstitialAd.setListener(this.listener);
            // The state is set before requestAd, so a callback that fires during the request can
            // overwrite it with 1 or 3.
            this.loadState = 2;
            this.interstitialAd.requestAd();
        } else {
            LogUtils.logError("InterstitialADManager", "已经存在加载好的广告,无需再次加载");
        }
    }

    private boolean isAdValid(Context context, int adid) {
        return AdSdk.getInstance().getAdConfig() != null && AdSdk.getInstance().getAdConfig().isAdPlaceValid(context, adid);
    }

    public void destroyAd() {
        if (this.loadState != 2) {
            LogUtils.logError("InterstitialADManager", " load ad destroy");
            this.loadState = 3;
            if (this.interstitialAd != null) {
                this.interstitialAd.destroy();
                this.interstitialAd = null;
            }
        }
    }
}
