/*
 * Starts the real MainApplication with no config server answering. The test checks that the
 * universal tracker still ends up enabled with a FireBase channel, and that getString falls back
 * to the caller's default when no remote value exists.
 */
package com.cydelor.justshot.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydelor.justshot.MainApplication;
import com.cydelor.moblie.universal_track.UniversalTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    @Test
    public void appStartSetsUpTrackerWhenFetchFails() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // no config server answers: the failed fetch still sets up the tracker
        shadowOf(Looper.getMainLooper()).idle();
        UniversalTracker tracker = UniversalTracker.Companion.getInstance();
        assertTrue(tracker.isEnabled());
        assertTrue(tracker.getChannelNames().contains("FireBase"));
    }

    @Test
    public void emptyRemoteValueGivesCallersDefault() {
        // "no_such_key" has no remote value, so the second argument comes back.
        assertEquals("fallback", RemoteConfigManager.getInstance().getString("no_such_key", "fallback"));
    }
}
