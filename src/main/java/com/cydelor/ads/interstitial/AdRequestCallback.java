package com.cydelor.ads.interstitial;

import com.cydelor.ads.AdErrorInfo;

/**
 * Hears how an interstitial request goes. The ad sources report through onLoaded, onError,
 * onClicked, onDismiss, onShown and onPreLoadError; each of these passes on to the screen-side
 * name (onAdLoaded, onAdLoadFailed then onAdFailed, onAdClicked, onAdClosed, onAdShown then
 * onAdOpened, onAdError), so a listener overrides whichever names it uses.
 */
public interface AdRequestCallback {

    default void onLoaded() {
        onAdLoaded();
    }

    default void onError(String msg) {
        onAdLoadFailed(msg);
    }

    default void onClicked() {
        onAdClicked();
    }

    default void onDismiss() {
        onAdClosed();
    }

    default void onShown() {
        onAdShown();
    }

    default void onPreLoadError(AdErrorInfo error) {
        onAdError(error);
    }

    default void onAdImpression() {
    }

    default void onAdLoaded() {
    }

    default void onAdLoadFailed(String msg) {
        onAdFailed(msg);
    }

    default void onAdFailed(String msg) {
    }

    default void onAdClicked() {
    }

    default void onAdClosed() {
    }

    default void onAdShown() {
        onAdOpened();
    }

    default void onAdOpened() {
    }

    default void onAdError(AdErrorInfo error) {
    }
}
