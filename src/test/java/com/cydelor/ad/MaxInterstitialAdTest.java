/*
 * Tests the ad loading paths when no network fills. The first test drives the
 * MaxInterstitialAdManager singleton through its load, loading, failure and show states, with a
 * failure listener counting callbacks. The other two tests set a slot configuration on the ads
 * AdManager and send two requests through InterstitialAds, through the helper at the end,
 * collecting each error message. A fresh activity is built for every test, and the manager and
 * each InterstitialAds are destroyed at the end.
 */
package com.cydelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ads.AdManager;
import com.cydelor.ads.interstitial.AdRequestCallback;
import com.cydelor.ads.interstitial.InterstitialAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

/** The MAX interstitial's load states: no network fills, so a load ends as a failure. */
@RunWith(RobolectricTestRunner.class)
public class MaxInterstitialAdTest {

    @Test
    public void unfilledLoadEndsAsFailureAndMayBeRequestedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger failures = new AtomicInteger();
        // setListener takes a Kotlin function that configures the listener object. The test
        // registers a failure callback on it, and each lambda returns Unit.INSTANCE because it is
        // a Kotlin function type called from Java.
        MaxInterstitialAdManager.INSTANCE.setListener(l -> {
            l.onAdLoadFailure(() -> {
                failures.incrementAndGet();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });

        // load returns true when it starts a request, and the manager then reports that it is
        // loading.
        assertTrue(MaxInterstitialAdManager.INSTANCE.load(activity));
        assertTrue(MaxInterstitialAdManager.INSTANCE.isLoading());
        // A second request while the first is loading is refused.
        assertFalse(MaxInterstitialAdManager.INSTANCE.load(activity));

        // Running the main looper delivers the no-fill result. After that the manager is in the
        // failure state, not success, and the callback has fired exactly once.
        ShadowLooper.idleMainLooper();
        assertTrue(MaxInterstitialAdManager.INSTANCE.isLoadFailure());
        assertFalse(MaxInterstitialAdManager.INSTANCE.isLoadSuccess());
        assertEquals(1, failures.get());

        // show after a failed load shows nothing. The failed state does not block a new load,
        // which returns true again.
        MaxInterstitialAdManager.INSTANCE.show();
        assertFalse(MaxInterstitialAdManager.INSTANCE.isShown());
        assertTrue(MaxInterstitialAdManager.INSTANCE.load(activity));
        MaxInterstitialAdManager.INSTANCE.destroy();
    }

    @Test
    public void facebookWaterfallAnswersASecondRequest() {
        AdManager.getInstance().setSlotConfig(new AdItem(4711, 0, new AdItem.AdInfo(1, 2, "fb-a")));
        // Both requests must end in "No fill.", so the second request gets its own answer.
        assertEquals(List.of("No fill.", "No fill."), requestTwice(4711));
    }

    @Test
    public void syncWaterfallAnswersASecondRequest() {
        AdItem.AdInfo first = new AdItem.AdInfo(1, 2, "fb-a");
        AdItem.AdInfo second = new AdItem.AdInfo(1, 2, "fb-b");
        // Both entries of this slot are marked with sync = 1, and the slot is built with 500 as
        // its second argument, where the facebook test passes 0.
        first.sync = 1;
        second.sync = 1;
        AdManager.getInstance().setSlotConfig(new AdItem(4712, 500, first, second));
        assertEquals(List.of("No fill.", "No fill."), requestTwice(4712));
    }

    /**
     * Sends two requests on one InterstitialAds and idles the main looper after each, so the first
     * answer arrives before the second request goes out. The error messages are returned in the
     * order they arrived.
     */
    private List<String> requestTwice(int slotId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> errors = new ArrayList<>();
        InterstitialAds ads = new InterstitialAds(activity, slotId);
        ads.setListener(new AdRequestCallback() {
            @Override
            public void onError(String msg) {
                errors.add(msg);
            }
        });
        ads.requestAd();
        ShadowLooper.idleMainLooper();
        ads.requestAd();
        ShadowLooper.idleMainLooper();
        ads.destroy();
        return errors;
    }
}
