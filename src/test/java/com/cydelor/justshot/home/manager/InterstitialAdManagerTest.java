/*
 * Checks the InterstitialAdManager singleton: when no interstitial can be shown in the test
 * environment, the jump callback runs right away.
 */
package com.cydelor.justshot.home.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cydelor.justshot.home.HomeActivity;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void jumpGoesOnAtOnceWhenNoAdCanShow() {
        // The home activity is set up first, and the returned controller is not used.
        Robolectric.buildActivity(HomeActivity.class).setup();
        AtomicInteger jumps = new AtomicInteger();

        InterstitialAdManager.getInstance().showJumpToSecondPageInterstitial(jumps::incrementAndGet, 5);

        // The callback has run exactly once, synchronously, before the call returned.
        assertEquals(1, jumps.get());
    }
}
