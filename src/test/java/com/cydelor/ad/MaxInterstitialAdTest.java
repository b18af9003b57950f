package com.cydelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

/** The MAX interstitial's load states: no network fills, so a load ends as a failure. */
@RunWith(RobolectricTestRunner.class)
public class MaxInterstitialAdTest {

    @Test
    public void unfilledLoadEndsAsFailureAndMayBeRequestedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger failures = new AtomicInteger();
        MaxInterstitialAdManager.INSTANCE.setListener(l -> {
            l.onAdLoadFailure(() -> {
                failures.incrementAndGet();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });

        assertTrue(MaxInterstitialAdManager.INSTANCE.load(activity));
        assertTrue(MaxInterstitialAdManager.INSTANCE.isLoading());
        // A second request while the first is loading is refused.
        assertFalse(MaxInterstitialAdManager.INSTANCE.load(activity));

        ShadowLooper.idleMainLooper();
        assertTrue(MaxInterstitialAdManager.INSTANCE.isLoadFailure());
        assertFalse(MaxInterstitialAdManager.INSTANCE.isLoadSuccess());
        assertEquals(1, failures.get());

        MaxInterstitialAdManager.INSTANCE.show();
        assertFalse(MaxInterstitialAdManager.INSTANCE.isShown());
        assertTrue(MaxInterstitialAdManager.INSTANCE.load(activity));
        MaxInterstitialAdManager.INSTANCE.destroy();
    }
}
