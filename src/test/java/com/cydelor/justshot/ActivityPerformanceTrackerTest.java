/*
 * Opens two screens with quick save on and SettingsHelper.enabled cleared, then closes them one at
 * a time. Quick save must stay on after the first close, and it must be off, with enabled set back
 * to true, only once the second screen is destroyed.
 */
package com.cydelor.justshot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.cydelor.resource.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's tracker turns quick save off once the last open screen goes away. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPerformanceTrackerTest {

    @Test
    public void lastScreenClosedTurnsQuickSaveOff() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsHelper.setQuickSave(app, true);
        // Cleared beforehand, so the final assert shows the tracker set it rather than a value
        // left over from earlier.
        SettingsHelper.enabled = false;
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop().destroy();
        // One screen is still alive, so the setting must not have changed yet.
        assertTrue(SettingsHelper.isQuickSaveSet(app));
        second.pause().stop().destroy();
        assertFalse(SettingsHelper.isQuickSaveSet(app));
        assertTrue(SettingsHelper.enabled);
    }
}
