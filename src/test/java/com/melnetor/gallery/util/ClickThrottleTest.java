package com.melnetor.gallery.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickThrottleTest {
    @Test
    public void aTapWithinTheWindowIsDroppedAndOneAfterItPasses() {
        // Past any tap of an earlier test: the clock restarts per test, the throttle does not.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 3_600_000);
        assertTrue(ClickThrottle.isAllowed());
        assertFalse(ClickThrottle.canClick());
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 300);
        assertFalse(ClickThrottle.isAllowed());
        assertTrue(ClickThrottle.canClick(300L));
    }
}
