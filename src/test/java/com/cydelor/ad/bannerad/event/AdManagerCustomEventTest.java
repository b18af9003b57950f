/*
 * Calls AdManagerCustomEventBanner and AdManagerCustomEventInterstitial the way mediation would,
 * with listeners that record every callback as a string in a shared list. After the main looper
 * runs, each test expects exactly one entry, the failure with AdRequest.ERROR_CODE_NO_FILL. For
 * the interstitial, a showInterstitial call after the failure adds no opened, closed or left
 * event.
 */
package com.cydelor.ad.bannerad.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cydelor.ad.interstitial.event.AdManagerCustomEventInterstitial;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The custom events hand the ad manager's answer (here always no fill) on to the mediation listener. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerCustomEventTest {

    /**
     * JUnit builds a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void bannerPassesTheNoFillCodeOn() {
        // The arguments are the context, the listener, the server parameter string, the banner
        // size, a null mediation ad request and an empty extras bundle.
        new AdManagerCustomEventBanner().requestBannerAd(RuntimeEnvironment.getApplication(),
                new CustomEventBannerListener() {
                    @Override public void onAdLoaded(View view) { heard.add("loaded"); }
                    @Override public void onAdFailedToLoad(int errorCode) { heard.add("failed:" + errorCode); }
                    @Override public void onAdOpened() { heard.add("opened"); }
                    @Override public void onAdClosed() { heard.add("closed"); }
                    @Override public void onAdLeftApplication() { heard.add("left"); }
                }, "/1234/banner", AdSize.BANNER, null, new Bundle());
        // Runs posted main-thread work so that callbacks which arrive asynchronously are recorded
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing the whole list checks that no callback fired other than the single failure,
        // such as a load followed by a failure.
        assertEquals(List.of("failed:" + AdRequest.ERROR_CODE_NO_FILL), heard);
    }

    @Test
    public void interstitialPassesTheNoFillCodeOnAndShowsNothing() {
        AdManagerCustomEventInterstitial event = new AdManagerCustomEventInterstitial();
        event.requestInterstitialAd(RuntimeEnvironment.getApplication(), new CustomEventInterstitialListener() {
            @Override public void onAdLoaded() { heard.add("loaded"); }
            @Override public void onAdFailedToLoad(int errorCode) { heard.add("failed:" + errorCode); }
            @Override public void onAdOpened() { heard.add("opened"); }
            @Override public void onAdClosed() { heard.add("closed"); }
            @Override public void onAdLeftApplication() { heard.add("left"); }
        }, "/1234/interstitial", null, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // Showing after a failed load must not add any event to the list, so the list still holds
        // only the failure.
        event.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed:" + AdRequest.ERROR_CODE_NO_FILL), heard);
    }
}
