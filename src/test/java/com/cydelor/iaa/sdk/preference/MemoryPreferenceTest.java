/*
 * Checks that MemoryPreference values set with the put calls survive a save and are read back by a
 * second, separate instance after restore, with the int, String and boolean types kept apart. Both
 * tests pass Runnable::run as the executor, so saving and restoring run on the calling thread and
 * have finished before the next line reads the result.
 */
package com.cydelor.iaa.sdk.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The iaa counters kept in memory are saved to the event database and read back from it. */
@RunWith(RobolectricTestRunner.class)
public class MemoryPreferenceTest {

    @Test
    public void savedValuesComeBackFromTheDatabaseWithTheirTypes() {
        // The app's ad lifecycle starts the iaa part with the first screen.
        Robolectric.buildActivity(Activity.class).setup();
        MemoryPreference saved = new MemoryPreference();
        saved.putInt("edit_count", 3);
        saved.putString("country", "US");
        saved.putBoolean("reported", true);
        saved.saveAllAsync(Runnable::run);
        // The second save must leave 4 as the value read back, not the 3 written by the first
        // save.
        saved.putInt("edit_count", 4);
        saved.saveAllAsync(Runnable::run);

        MemoryPreference restored = new MemoryPreference();
        restored.restoreAllAsync(Runnable::run);

        assertEquals(4, restored.getInt("edit_count", 0));
        assertEquals("US", restored.getString("country", null));
        assertTrue(restored.getBoolean("reported", false));
    }

    @Test
    public void aSavedNullStringReadsBackAsTheDefault() {
        Robolectric.buildActivity(Activity.class).setup();
        MemoryPreference saved = new MemoryPreference();
        // A null string stored under a key must restore as absent, so getString below falls back
        // to the default the caller passes, here "none".
        saved.putString("referrer", null);
        saved.saveAllAsync(Runnable::run);

        MemoryPreference restored = new MemoryPreference();
        restored.restoreAllAsync(Runnable::run);

        assertEquals("none", restored.getString("referrer", "none"));
    }
}
